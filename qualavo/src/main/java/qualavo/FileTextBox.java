/*
 * Binds a file path to a Properties key through a read-only text field and a folder button.
 * Choosing an existing file, or naming one that does not exist yet, puts its path in the field. It
 * stores that path under the key when setProperty is true and fires a "filechanged" action to
 * listeners added with addActionListener. A name that does not exist gets the extension of the
 * chooser's ExtFileFilter appended when that filter is active. Enter or losing focus rechecks the
 * field text through setPropertiesText, which fires no event.
 */
package qualavo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

public class FileTextBox extends JPanel implements ActionListener,FocusListener {
	
	private File file;
	private JTextField field;
	private ActiveButton button;
	private JFileChooser chooser;
	private Properties properties;
	private String property;
	/**
	 * Holds the listeners registered through addActionListener, the only ones fireAction notifies.
	 */
	private EventListenerList actionListeners;

	/**
	 * False for the path-only constructor and true for the two-argument one; when false, nothing
	 * is written to properties.
	 */
	private boolean setProperty;
	
	public FileTextBox(String file) {
		this.setAlignmentX(RIGHT_ALIGNMENT);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		actionListeners = new EventListenerList();
		field = new JTextField(20);
		field.setActionCommand("enter");
		field.addActionListener(this);
		field.addFocusListener(this);
		field.setEditable(false);
		
		field.setMaximumSize(new Dimension(500, 25));
		this.file=new File(file);
		field.setText(this.file.getPath());		
		
		ImageIcon icon = new ImageIcon(getClass().getResource("folder.gif"));
		
		button = new ActiveButton(icon);
		button.addActionListener(this);
		button.setActionCommand("file");

		button.setToolTipText("Select File");
		
		if (this.file!=null) {
			File parent=this.file.getParentFile();
			if (parent!=null) chooser=new JFileChooser(parent);
			else chooser=new JFileChooser();
		} else {
			chooser=new JFileChooser();
		}
		chooser.setMultiSelectionEnabled(false);
		
		chooser.setApproveButtonText("Set");
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		add(field);
		add(button);
		setProperty=false;
	}
	/**
	 * Shows the given path and rebuilds the chooser to open in its parent. The remembered file is
	 * unchanged, so the next button press still moves the chooser to that file's parent.
	 */
	public void reloadFile(String file) {
		File newFile=new File(file);
		field.setText(newFile.getPath());		
		
		if (newFile!=null) {
			File parent=newFile.getParentFile();
			if (parent!=null) chooser=new JFileChooser(parent);
			else chooser=new JFileChooser();
		} else {
			chooser=new JFileChooser();
		}
		
	}
	/**
	 * Reloads from the bound key; does nothing when the box was built from a bare path.
	 */
	public void reloadFile() {
		if (properties!=null && property!=null)
		reloadFile(properties.getProperty(property));
	}
	/**
	 * Shows the stored path and turns on writing back to the same key.
	 */
	public FileTextBox(Properties properties, String property) {
		this(properties.getProperty(property));
		this.properties = properties;
		this.property = property;
		this.setProperty=true;
	}
	public FileTextBox(Properties properties, String property, boolean setProperty) {
		this(properties.getProperty(property));
		this.properties = properties;
		this.property = property;
		this.setProperty=setProperty;
	}
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand() == "file") {
			if (file!=null && file.getParentFile()!=null) 
				chooser.setCurrentDirectory(file.getParentFile());
			
			if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
				file = chooser.getSelectedFile();
				// An existing directory passes neither test below, so it updates only the
				// remembered file.
				if (file.isFile()) {
					field.setText(file.getPath());
					if (setProperty) properties.setProperty(property, field.getText());
					fireActionEvent("filechanged");

				}
				if (!file.exists()) {
					FileFilter filter=chooser.getFileFilter();
					if (filter!=null) {
						if (filter instanceof ExtFileFilter) {
							String ext=((ExtFileFilter)filter).getExt();
					        String path = file.getPath();
					        // With extension "wpt", for example, "C:/gps/track" becomes
					        // "C:/gps/track.wpt", while "C:/gps/track.wpt" is kept as it is.
					        if (!path.endsWith("."+ext)) 
					        	path = path + "." + ext;
					        field.setText(path);
							if (setProperty) properties.setProperty(property, field.getText());
							fireActionEvent("filechanged");
					   }
					}
				}
				
			}
			
		}
		if (evt.getActionCommand() == "enter") {
			setPropertiesText();
		}
		
	}
	public void addActionListener(ActionListener l) {
		actionListeners.add(ActionListener.class,l);
    }
    public void removeActionEventListener(ActionListener l) {
    	actionListeners.remove(ActionListener.class,l);
    }
    /**
     * EventListenerList stores alternating class and listener entries, so each
     * ActionListener.class entry is followed by its listener at i+1.
     */
    protected void fireAction(ActionEvent e) {
    	Object[] listeners = actionListeners.getListenerList();
		int len=listeners.length;
    	for(int i=0; i<len; i++)
            if(listeners[i] == ActionListener.class)
                ((ActionListener)listeners[i+1]).actionPerformed(e);
    }
    public void fireActionEvent(String command) {
    	fireAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,command));
    }
	public JButton getButton() {
		return button;
	}
	public JTextField getTextField() {
		return field;
	}
	public JFileChooser getChooser() {
		return chooser;
	}
	public void setEnabled(boolean b) {
		button.setEnabled(b);
		field.setEnabled(b);
	}
	public void focusGained(FocusEvent evt) {
		
	}
	public void focusLost(FocusEvent evt) {
		setPropertiesText();
	}
	/**
	 * Has three outcomes. An existing file is kept, and a missing path gets the filter extension
	 * as in the chooser branch. Anything else that exists, such as a directory, clears the field
	 * and stores the text "null".
	 */
	public void setPropertiesText() {
		File testFile=new File(field.getText());
		if (testFile.isFile()) {
			field.setText(testFile.getPath());
			if (setProperty)
			properties.setProperty(property, field.getText());
		} else {
			// Without an active ExtFileFilter, a missing path leaves both the field and the
			// property untouched.
			if (!testFile.exists()) {
				FileFilter filter=chooser.getFileFilter();
				if (filter!=null) {
					if (filter instanceof ExtFileFilter) {
						String ext=((ExtFileFilter)filter).getExt();
				        String path = testFile.getPath();
				        if (!path.endsWith("."+ext)) 
				        	path = path + "." + ext;
				        field.setText(path);
						if (setProperty)
						properties.setProperty(property, field.getText());

				   }
				}
			} else {
				field.setText("");
				if (setProperty)
				properties.setProperty(property, "null");
			}
		}			
	}
	public static void main(String[] args) {
		try {
			javax.swing.UIManager.setLookAndFeel(
					javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {}


		JFrame frame = new JFrame();

		FileTextBox box = new FileTextBox(QualaVoMain.properties,"waypoint_file");
		frame.getContentPane().add(box);
		frame.setSize(300,300);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

}
