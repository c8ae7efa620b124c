/*
 * A check box bound to one key of a shared Properties object: it shows the stored value and writes
 * "true" or "false" back on each change.
 */
package qualavo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JCheckBox;

public class PropertiesCheckBox extends JCheckBox implements ItemListener {

	private Properties properties;
	private String property;
	
	public PropertiesCheckBox(String name,Properties p,String property){
		super(name);
		properties=p;
		this.property=property;
		// The listener is added before setSelected, so a stored true is rewritten as "true" at
		// once, while a missing or other value leaves the box clear and the key untouched.
		addItemListener(this);
		String value=properties.getProperty(property);
		setSelected(Boolean.valueOf(value).booleanValue());
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent e) {
		properties.setProperty(property,""+isSelected());
	}

}
