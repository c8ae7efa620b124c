/*
 * Shows the files of a shared LinkedList in a JList and hands a double-clicked entry to
 * QualaVoGUI.preview. The list data is an array copy, so changes to the LinkedList appear only
 * after updateListData. Right-button clicks and releases select the row under the pointer.
 */
package qualavo;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.LinkedList;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileList extends JList implements ListSelectionListener,
MouseListener {

    private LinkedList files;

    private QualaVoGUI gui;

    public FileList(LinkedList files, QualaVoGUI gui) {
        this.files = files;
        this.gui = gui;
        setListData(files.toArray());
        addMouseListener(this);
    }

    public void updateListData() {

        setListData(files.toArray());
    }

    /**
     * Reads the backing LinkedList directly, which can hold different entries than the shown copy
     * until updateListData runs.
     */
    public File getFileAtIndex(int index) {
        return (File) files.get(index);
    }

    public File getSelectedFile() {
        return (File) getSelectedValue();
    }

    public Object[] getSelectedFiles() {
        return getSelectedValues();
    }

    public void valueChanged(ListSelectionEvent e) {

    }

    public void mouseClicked(MouseEvent evt) {
    	if(evt.getClickCount() == 2) {
    		// The first click of the pair has already selected the row, so the selected value is
    		// the file that was clicked.
    		gui.preview(getSelectedFile(), evt.getSource());    		
    	} else if (evt.getButton() == MouseEvent.BUTTON3) {
    		this.setSelectedIndex(this.locationToIndex(evt.getPoint()));
    	}
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    	if (evt.getButton() == MouseEvent.BUTTON3) {
    		this.setSelectedIndex(this.locationToIndex(evt.getPoint()));
    	}
    }
}
