package qualavo.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A dialog with one editor per PropertiesGUIField, labelled with its key. Each editor stores its
 * value as it changes; Close only hides the dialog.
 */
public class PropertiesGUI extends JDialog implements ActionListener
{
	/**
	 * Holds the PropertiesGUIField objects in the order they were added; that order sets their
	 * rows in the grid.
	 */
	private ArrayList fields = new ArrayList();

	public PropertiesGUI(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void addPropertiesGUIField(PropertiesGUIField field)
	{
		fields.add(field);
	}

	/**
	 * Lays out the fields added so far, then sizes and centres the dialog.
	 */
	public void buildGUI()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		for (int i = 0; i < fields.size(); i++)
		{
			PropertiesGUIField field = (PropertiesGUIField) fields.get(i);
			// One row per field. The constraints object is reused, so every setting is assigned
			// again on each row rather than carried over.
			c.gridy = i;
			c.gridx = 0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			// A weight of 0 keeps labels at their preferred width, so all extra width goes to the
			// editor column.
			c.weightx = 0;
			panel.add(new JLabel(field.getKey()), c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			panel.add(field.getEditor(), c);
		}
		JButton close = new JButton("Close");
		close.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The dialog is packed to fit, then capped at 600 pixels high. The extra 20 pixels of
		// width leave room for the vertical scroll bar that the cap brings in.
		pack();
		if (getHeight() > 600)
			setSize(getWidth() + 20, 600);
		setLocationRelativeTo(getOwner());
	}

	public void actionPerformed(ActionEvent e)
	{
		// Each editor has already stored its value as it changed, so closing has nothing to write.
		dispose();
	}
}
