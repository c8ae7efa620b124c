/*
 * Tests the property editing dialogs on live Swing windows. It covers how each field type stores
 * its value, that the File-menu dialogs open, and how the custom strings table adds, edits and
 * removes rows and saves its bounds. Setup skips every test when headless and snapshots
 * QualaVoMain's two property sets. Teardown disposes the dialogs and the frame and restores both
 * snapshots, so one test's edits do not leak into the next. Swing work runs on the event thread
 * through invokeAndWait, and assertions read the properties after it returns.
 */
package qualavo.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static qualavo.GuiTest.all;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import qualavo.QualaVoMain;

/** The property dialogs and the Custom Strings table (needs a display, e.g. xvfb-run). */
class PropertiesGUITest {

	JFrame frame;
	Properties props, custom;

	@BeforeEach
	void display() {
		// An assumption marks the test as skipped rather than failed on a machine without a
		// display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		frame = new JFrame();
		// A shallow clone is enough because the entries are strings.
		props = (Properties) QualaVoMain.properties.clone();
		custom = (Properties) QualaVoMain.customStringProperties.clone();
	}

	@AfterEach
	void close() {
		// A null frame means setup was skipped, so there is nothing to dispose or restore.
		if (frame == null) return;
		for (Window w : Window.getWindows())
			if (w instanceof PropertiesGUI || w instanceof PropertiesTableGUI || w == frame) w.dispose();
		// Clearing before putAll also removes keys the test added, not just the changed ones.
		QualaVoMain.properties.clear();
		QualaVoMain.properties.putAll(props);
		QualaVoMain.customStringProperties.clear();
		QualaVoMain.customStringProperties.putAll(custom);
	}

	static <T extends Window> T showing(Class<T> type, String title) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing() && title.equals(((java.awt.Dialog) w).getTitle())) return type.cast(w);
		// fail throws. Its generic return type lets it stand in for the missing window.
		return fail("not shown: " + title);
	}

	@Test
	void eachFieldTypeStoresItsValue() throws Exception {
		Properties p = new Properties();
		p.setProperty("c3", "255"); // VelreLia red, 0xBBGGRR
		p.setProperty("c13", "255"); // blue, 0xRRGGBB
		p.setProperty("choice", "1");
		String[] s = {"Top", "Bottom", "Center"};
		// Types and keys pair by index, and every field gets the same choice list s.
		int[] types = {0, 1, 2, 3, 4, 7, 12, 13};
		String[] keys = {"text", "dec", "whole", "c3", "choice", "name", "flag", "c13"};
		PropertiesGUIField[] f = new PropertiesGUIField[8];
		PropertiesGUI gui = new PropertiesGUI((Frame) null, "Test", false);
		for (int i = 0; i < 8; i++)
			gui.addPropertiesGUIField(f[i] = new PropertiesGUIField(p, keys[i], types[i], s));
		SwingUtilities.invokeAndWait(() -> {
			// buildGUI creates the editors, so getEditor is only used after it.
			gui.buildGUI();
			// stored colours are shown
			assertEquals(Color.red, f[3].getEditor().getBackground());
			assertEquals(Color.blue, f[7].getEditor().getBackground());
			assertEquals("Bottom", ((JComboBox<?>) f[4].getEditor()).getSelectedItem());

			((JTextField) f[0].getEditor()).setText(" a b ");
			((JTextField) f[1].getEditor()).setText("2.5");
			((JTextField) f[1].getEditor()).setText("2.5x"); // not a number: kept at 2.5
			((JTextField) f[2].getEditor()).setText("7");
			((JTextField) f[2].getEditor()).setText("7.5");
			f[3].setColor(new Color(0x112233));
			((JComboBox<?>) f[4].getEditor()).setSelectedIndex(2);
			((JComboBox<?>) f[5].getEditor()).setSelectedItem("Center");
			((JCheckBox) f[6].getEditor()).doClick();
			f[7].setColor(new Color(0x112233));
		});
		assertEquals(" a b ", p.getProperty("text"));
		assertEquals("2.5", p.getProperty("dec"));
		assertEquals("7", p.getProperty("whole"));
		// Type 3 stores 0x112233 with red and blue swapped, giving 0x332211, while type 13 keeps
		// the colour as is.
		assertEquals("" + 0x332211, p.getProperty("c3"));
		// The combo of type 4 stores the selected index, while type 7 stores the item text
		// "Center".
		assertEquals("2", p.getProperty("choice"));
		assertEquals("Center", p.getProperty("name"));
		assertEquals("true", p.getProperty("flag"));
		assertEquals(new Color(0x112233), new Color(Integer.parseInt(p.getProperty("c13"))));
	}

	@Test
	void fileMenuPropertyDialogsOpen() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			QualaVoMain.showWaypointProperties(frame, false);
			QualaVoMain.showMapFeatureProperties(frame, false);
			QualaVoMain.showWatermarkProperties(frame, false);
			QualaVoMain.showGeneralProperties(frame, false);
		});
		for (String t : new String[] {"Waypoint File Properties", "Embedded Map Feature Properties", "Watermark Properties"})
			showing(PropertiesGUI.class, t);
		PropertiesGUI g = showing(PropertiesGUI.class, "General Properties");
		// The second text field of the General dialog is the time delta. The check right after
		// invokeAndWait shows that typing writes through at once.
		JTextField delta = all(g, JTextField.class).get(1);
		assertEquals(QualaVoMain.properties.getProperty("timedelta"), delta.getText());
		SwingUtilities.invokeAndWait(() -> delta.setText("12"));
		assertEquals("12", QualaVoMain.properties.getProperty("timedelta"));
	}

	@Test
	void customStringsTableAddsEditsRemovesRows() throws Exception {
		Properties c = QualaVoMain.customStringProperties;
		c.clear();
		c.setProperty("&old", "Old");
		// Saved bounds are "x y width height", and opening the table applies them.
		QualaVoMain.properties.setProperty("propTableGUIloc", "20 30 535 236");
		SwingUtilities.invokeAndWait(() -> QualaVoMain.showCustomStringProperties(frame, false));
		PropertiesTableGUI t = showing(PropertiesTableGUI.class, "Custom String Replacement Codes");
		assertEquals(new Rectangle(20, 30, 535, 236), t.getBounds());
		JTable table = all(t, JTable.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("Old", table.getValueAt(0, 1));
			button(t, "Add").doClick();
			// Add leaves the new row's cell in edit, so the editor is stopped before values are
			// set directly.
			table.getCellEditor().stopCellEditing();
			// The new row is index 1. Column 0 holds the code and column 1 its replacement.
			table.setValueAt("&home", 1, 0);
			table.setValueAt("Home Town", 1, 1);
			table.setValueAt("Older", 0, 1);
		});
		assertEquals("Home Town", c.getProperty("&home"));
		assertEquals("Older", c.getProperty("&old"));
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			button(t, "Remove").doClick();
			t.setLocation(40, 50);
		});
		// Removing selected row 0 deletes its key, leaving only "&home".
		assertNull(c.getProperty("&old"));
		assertEquals(1, c.size());
		// The moved bounds reach propTableGUIloc later through window events, so the test polls
		// for up to 50 x 100 ms = 5 s.
		for (int i = 0; i < 50 && !"40 50 535 236".equals(QualaVoMain.properties.getProperty("propTableGUIloc")); i++)
			Thread.sleep(100);
		assertEquals("40 50 535 236", QualaVoMain.properties.getProperty("propTableGUIloc"));
	}

	/**
	 * Fails the test rather than returning null when no button has the text.
	 */
	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText())) return b;
		return fail("no button " + text);
	}
}
