/*
 * Binds a directory path in a Properties object to a row made of a text field and a folder button.
 * The button opens a directories-only chooser, and Enter or leaving the field rechecks the typed
 * text; both routes write the resulting path under the bound key. Any path that is not already a
 * directory gets mkdirs called on it first, so choosing or typing a new name creates that folder.
 * These writes use the Properties and key that only the second constructor sets.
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

public class DirTextBox extends JPanel implements ActionListener, FocusListener {
	
	/**
	 * Last directory taken from the chooser; the chooser opens in its parent the next time the
	 * button is pressed.
	 */
	private File file;
	private JTextField field;
	private ActiveButton button;
	private JFileChooser chooser;
	private Properties properties;
	private String property;
	

	public DirTextBox(String file) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		field = new JTextField(20);
		field.setActionCommand("enter");
		field.addActionListener(this);
		field.addFocusListener(this);
		this.file=new File(file);
		field.setText(this.file.getPath());		
		field.setMaximumSize(new Dimension(500, 25));
		
		ImageIcon icon = new ImageIcon(getClass().getResource("folder.gif"));
		
		button = new ActiveButton(icon);
		button.addActionListener(this);
		button.setActionCommand("file");

		button.setToolTipText("Select File");
		
		// The chooser starts in the parent of the given path, so "C:/maps/out" opens at "C:/maps".
		// A path with no parent falls back to the default folder.
		if (this.file!=null) {
			File parent=this.file.getParentFile();
			if (parent!=null) chooser=new JFileChooser(parent);
			else chooser=new JFileChooser();
		} else {
			chooser=new JFileChooser();
		}
		chooser.setMultiSelectionEnabled(false);
		
		chooser.setApproveButtonText("Set");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		add(field);
		add(button);
	}
	/**
	 * Looks the key up first so the field shows the stored path, then keeps the Properties and key
	 * for later writes.
	 */
	public DirTextBox(Properties properties, String property) {
		this(properties.getProperty(property));
		this.properties = properties;
		this.property = property;
	}
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand() == "file") {
			if (file!=null && file.getParentFile()!=null) 
				chooser.setCurrentDirectory(file.getParentFile());
			
			if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
				file = chooser.getSelectedFile();
				if (file.isDirectory()) {
					field.setText(file.getPath());
					properties.setProperty(property, field.getText());

				} else {
					file.mkdirs();
					field.setText(file.getPath());
					properties.setProperty(property, field.getText());
				}
				
			}
			
		}
		if (evt.getActionCommand() == "enter") {
			setPropertiesText();
		}
		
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
	 * Reads the field, not the chooser. A typed "C:/maps/new" that is not yet a directory is
	 * created with mkdirs, then the field is rewritten in File.getPath's form and stored.
	 */
	private void setPropertiesText() {
		File testFile=new File(field.getText());
		   if (testFile.isDirectory()) {
			field.setText(testFile.getPath());
			properties.setProperty(property, field.getText());

		} else {
			testFile.mkdirs();
			field.setText(testFile.getPath());
			properties.setProperty(property, field.getText());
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
