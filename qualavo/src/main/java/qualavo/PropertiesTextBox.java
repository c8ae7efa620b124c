package qualavo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/** A textbox reflecting changes with a java properties file
 *
 */
public class PropertiesTextBox extends JPanel implements ActionListener,
		FocusListener {

	private JTextField field = new JTextField(20);

	private Properties properties;

	private String property;

	private File file;

	/** Create a properties text box
	 * @param name the label for this text box
	 */
	public PropertiesTextBox(String name) {
		// Pressing Enter sends this command. Losing focus also stores the text, so edits are kept
		// either way.
		field.setActionCommand("enter");
		field.addActionListener(this);
		field.addFocusListener(this);
		add(new JLabel(name));
		add(field);
	}

	/**Create a properties text box
	 * @param p
	 * @param property
	 */
	public PropertiesTextBox(Properties p, String property) {
		// The property key doubles as the visible label.
		this(property);
		properties=p;
		this.property = property;
		// A missing key gives null, which leaves the field empty.
		field.setText(properties.getProperty(property));
	}

	/** Constructor that allows a label for the text box to be supplied
	 * @param p the properties file used to store changes
	 * @param property the property to read/write changes to
	 * @param label the label for this text box
	 */
	public PropertiesTextBox(Properties p, String property, String label) {
		this(label);
		properties = p;
		this.property = property;
		field.setText(properties.getProperty(property));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "enter")
			setPropertiesText();
	}

	/** Return the field that can be edited
	 * @return the textfield that can be edited
	 */
	public JTextField getTextField() {
		return field;
	}

	/**
	 * Only the text field is disabled. The panel and its label keep their state.
	 */
	public void setEnabled(boolean b) {
		field.setEnabled(b);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		setPropertiesText();
	}

	/**
	 * Stores the text when properties and property are set, which only the two- and
	 * three-argument constructors do. The field is then reloaded from the stored value.
	 */
	private void setPropertiesText() {
		if (properties == null) return;
		String path = field.getText();
		properties.setProperty(property, path);
		field.setText(properties.getProperty(property));
	}

	/**
	 * Opens a demo window for the waypoint_file key. A failure to set the look and feel is
	 * ignored, and the default look stays.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		JFrame frame = new JFrame();
		FileTextBox box = new FileTextBox(QualaVoMain.properties,
				"waypoint_file");

		frame.getContentPane().add(box);
		frame.setSize(300, 300);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	}
}
