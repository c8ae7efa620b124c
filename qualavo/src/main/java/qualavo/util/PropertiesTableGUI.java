/*
 * Shows a Properties object as a two-column table of codes and texts and mirrors every edit back
 * into it. The constructor fills the model before it registers itself as listener, so loading the
 * rows does not rewrite the properties. After that, each add, edit or remove fires tableChanged,
 * which rebuilds the whole Properties from the rows. A button press first commits any open cell
 * edit, so the typed text reaches the model before rows are added or removed.
 */
package qualavo.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import qualavo.WindowProperties;

/**
 * A dialog with a table of code and text rows, kept in a Properties object (code as key, text
 * as value): rows can be added, edited and removed. Its bounds are kept under propTableGUIloc.
 */
public class PropertiesTableGUI extends JDialog implements ActionListener, TableModelListener
{
	private Properties properties;
	private DefaultTableModel model;
	private JTable table;

	public PropertiesTableGUI(Frame parent, String title, boolean modal, Properties p)
	{
		super(parent, title, modal);
		properties = p;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		model = new DefaultTableModel(new Object[]{"Code", "Text"}, 0);
		// TreeSet sorts the keys, so the rows appear in key order; for example, codes B and A show
		// as A, then B.
		for (Iterator i = new TreeSet(p.keySet()).iterator(); i.hasNext(); )
		{
			Object k = i.next();
			model.addRow(new Object[]{k, p.get(k)});
		}
		model.addTableModelListener(this);
		table = new JTable(model);
		JPanel buttons = new JPanel();
		String[] names = {"Add", "Remove", "Close"};
		for (int i = 0; i < names.length; i++)
		{
			JButton b = new JButton(names[i]);
			b.addActionListener(this);
			buttons.add(b);
		}
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Restores the bounds saved under propTableGUIloc when an earlier session stored them;
		// otherwise the dialog gets a fixed default size centred on the parent.
		WindowProperties locs = new WindowProperties("propTableGUIloc", this);
		if (locs.hasLoadedProperties())
			locs.setWindowProperties();
		else
		{
			setSize(535, 236);
			setLocationRelativeTo(parent);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (e.getActionCommand().equals("Add"))
		{
			// The new row has an empty code, so tableChanged leaves it out of the properties until
			// a code is typed; editing starts in its code cell.
			model.addRow(new Object[]{"", ""});
			table.editCellAt(model.getRowCount() - 1, 0);
		}
		if (e.getActionCommand().equals("Remove"))
		{
			int[] rows = table.getSelectedRows();
			// Removes from the highest selected index down so that each removal leaves the lower
			// indices still to be removed unchanged; for rows 1 and 3, row 3 goes first, then row
			// 1.
			for (int i = rows.length - 1; i >= 0; i--)
				model.removeRow(rows[i]);
		}
		if (e.getActionCommand().equals("Close"))
			dispose();
	}

	/**
	 * Writes the rows back into the properties; rows with an empty code are left out.
	 */
	public void tableChanged(TableModelEvent e)
	{
		// Clearing first makes removed rows and renamed codes disappear from the properties. With
		// duplicate codes the lower row wins, because its setProperty runs last.
		properties.clear();
		for (int i = 0; i < model.getRowCount(); i++)
		{
			String code = "" + model.getValueAt(i, 0);
			if (code.length() > 0)
				properties.setProperty(code, "" + model.getValueAt(i, 1));
		}
	}
}
