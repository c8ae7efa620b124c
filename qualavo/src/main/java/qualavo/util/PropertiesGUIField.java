package qualavo.util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One entry of a PropertiesGUI: an editor for one key of a Properties object, chosen by type,
 * that stores its value as the user changes it.
 * Types: 0 text, 1 decimal number, 2 whole number, 3 VelreLia colour (stored as the number
 * 0xBBGGRR), 4 choice stored as its position in the list, 7 choice stored as its text,
 * 12 check box ("true"/"false"), 13 colour (stored as the number 0xRRGGBB).
 */
public class PropertiesGUIField implements ActionListener, DocumentListener
{
	/**
	 * The properties object is written directly on every edit. No copy is kept.
	 */
	private Properties properties;
	private String key;
	private int type;
	private String[] choices;
	private JComponent editor;

	public PropertiesGUIField(Properties p, String key, int type)
	{
		this(p, key, type, null);
	}

	public PropertiesGUIField(Properties p, String key, int type, String[] choices)
	{
		properties = p;
		this.key = key;
		this.type = type;
		this.choices = choices;
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * @return the editor, made on the first call from the stored value
	 */
	public JComponent getEditor()
	{
		// The editor is built only once, so its listener is attached only once and later calls
		// return the same component.
		if (editor != null)
			return editor;
		String value = properties.getProperty(key);
		if (type == 4 || type == 7)
		{
			JComboBox box = new JComboBox(choices);
			if (type == 4)
			{
				try
				{
					// A missing or non-numeric value, or an index outside the list, throws here
					// and leaves nothing selected.
					box.setSelectedIndex(Integer.parseInt(value));
				}
				catch (Exception e)
				{
					box.setSelectedIndex(-1);
				}
			}
			else
				box.setSelectedItem(value);
			// The listener is attached after the initial selection, so showing the stored value
			// does not write it back.
			box.addActionListener(this);
			editor = box;
		}
		else if (type == 12)
		{
			JCheckBox box = new JCheckBox();
			box.setSelected(Boolean.valueOf(value).booleanValue());
			box.addActionListener(this);
			editor = box;
		}
		else if (type == 3 || type == 13)
		{
			JButton button = new JButton("     ");
			button.setToolTipText("Choose colour");
			button.addActionListener(this);
			editor = button;
			try
			{
				// A null value also throws here. In that case the button keeps its default
				// background.
				int c = Integer.parseInt(value.trim());
				// Type 3 is stored as 0xBBGGRR, while Color expects 0xRRGGBB.
				button.setBackground(new Color(type == 3 ? swapRedBlue(c) : c));
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			JTextField field = new JTextField(value, 20);
			field.getDocument().addDocumentListener(this);
			editor = field;
		}
		return editor;
	}

	/**
	 * Turns 0xRRGGBB into 0xBBGGRR and back.
	 */
	private static int swapRedBlue(int c)
	{
		// Only the low 24 bits are kept, and the masks ignore the sign. For example, 0x123456
		// becomes 0x563412, and swapping again gives 0x123456.
		return ((c & 0xFF) << 16) | (c & 0xFF00) | ((c >> 16) & 0xFF);
	}

	/**
	 * Stores a colour picked for a colour field (types 3 and 13).
	 */
	public void setColor(Color c)
	{
		getEditor().setBackground(c);
		// The mask drops the alpha byte. For example, opaque red 0xFFFF0000 is stored as 16711680.
		int rgb = c.getRGB() & 0xFFFFFF;
		properties.setProperty(key, "" + (type == 3 ? swapRedBlue(rgb) : rgb));
	}

	public void actionPerformed(ActionEvent e)
	{
		if (editor instanceof JComboBox)
		{
			JComboBox box = (JComboBox) editor;
			// When nothing is selected, -1 is stored.
			if (type == 4)
				properties.setProperty(key, "" + box.getSelectedIndex());
			else if (box.getSelectedItem() != null)
				properties.setProperty(key, box.getSelectedItem().toString());
		}
		else if (editor instanceof JCheckBox)
			properties.setProperty(key, "" + ((JCheckBox) editor).isSelected());
		else
		{
			// Only the colour button reaches here. Cancel returns null and leaves the property
			// unchanged.
			Color c = JColorChooser.showDialog(editor, key, editor.getBackground());
			if (c != null)
				setColor(c);
		}
	}

	/**
	 * Stores the text; for the number types only when it reads as such a number.
	 */
	private void textChanged()
	{
		String s = ((JTextField) editor).getText();
		try
		{
			// The number is parsed only to check it and is then discarded. Text that does not
			// parse is shown in red and not stored, so the property keeps its last good value.
			if (type == 1)
				Double.parseDouble(s.trim());
			if (type == 2)
				Integer.parseInt(s.trim());
			// Only type 0 keeps surrounding spaces. Every other type that reaches a text field is
			// stored trimmed.
			properties.setProperty(key, type == 0 ? s : s.trim());
			editor.setForeground(Color.black);
		}
		catch (NumberFormatException e)
		{
			editor.setForeground(Color.red);
		}
	}

	public void insertUpdate(DocumentEvent e)
	{
		textChanged();
	}

	public void removeUpdate(DocumentEvent e)
	{
		textChanged();
	}

	public void changedUpdate(DocumentEvent e)
	{
		textChanged();
	}
}
