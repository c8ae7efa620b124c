/*
 * Drives the real Swing main window end to end. start shows the splash and waits for the
 * QualaVoGUI it leads to. The tests fire commands and clicks on the event thread, then poll for
 * windows, files or pane text to appear. All tests share one window and one QualaVoTool, so each
 * test clears the lists it uses first. The six settings objects are copied before the tests run,
 * then put back and stored at the end, because the tests change them.
 */
package qualavo;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrelia.OziAPI;

/** The main window and its dialogs: start, file lists, Go, Generation Settings, Time Delta Manager, preview, output pane,
 * Help, active track, configuration (needs a display, e.g. xvfb-run). */
public class GuiTest {

	static QualaVoGUI gui;
	static QualaVoTool tool;
	/**
	 * The original streams are kept because the window sends printed output to its pane; stop puts
	 * them back.
	 */
	static PrintStream out = System.out, err = System.err;
	static Properties[] saved;

	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		// Skips the whole class when there is no display; saved then stays null, so stop restores
		// nothing.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		saved = new Properties[6];
		for (int i = 0; i < 6; i++)
			saved[i] = (Properties) props()[i].clone();
		QualaVoMain.checkFirstRun();
		// mainGUIloc holds x, y, width and height as text; the window opens at these bounds, which
		// the first test checks.
		QualaVoMain.properties.setProperty("mainGUIloc", "15 25 700 500");
		tool = QualaVoMain.tool = new QualaVoTool();
		// The splash leads on to the main window, which window() then waits for.
		new SplashPanel(new File("inihelp/splash.jpg"), tool);
		gui = (QualaVoGUI) window(w -> w instanceof QualaVoGUI);
	}

	@AfterAll
	static void stop() {
		System.setOut(out);
		System.setErr(err);
		for (Window w : Window.getWindows())
			w.dispose();
		if (saved != null) {
			// the settings as they were, also in the program folder
			for (int i = 0; i < 6; i++) {
				props()[i].clear();
				props()[i].putAll(saved[i]);
			}
			QualaVoMain.storeProperties();
		}
	}

	static Properties[] props() {
		return new Properties[] {QualaVoMain.properties, QualaVoMain.outputProperties, QualaVoMain.mapFeatureProperties,
				QualaVoMain.watermarkProperties, QualaVoMain.regProperties, QualaVoMain.customStringProperties};
	}

	/** Waits up to 20 s for a condition. */
	static <T> T await(Callable<T> c) throws Exception {
		// 200 tries 100 ms apart make up the 20 s. A result counts once it is neither null nor
		// Boolean.FALSE, so the Callable can return either a boolean condition or the object being
		// sought.
		for (int i = 0; i < 200; i++) {
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(100);
		}
		// fail throws, so the value it would return exists only to satisfy the return type.
		return fail("timed out");
	}

	static Window window(Predicate<Window> p) throws Exception {
		return await(() -> {
			// Only windows that are showing count, so hidden or disposed windows from earlier
			// tests are passed over.
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w)) return w;
			return null;
		});
	}

	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Searches depth first, and a match that is itself a container is searched too, so results
		// come back in component order.
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) found.addAll(all((Container) k, type));
		}
		return found;
	}

	static AbstractButton button(Container c, String textOrTip) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText())) return b;
		return fail("no button " + textOrTip);
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void act(String... commands) throws Exception {
		edt(() -> {
			// Sends each command string straight to actionPerformed, in order, within one
			// event-thread call, as a menu item or button would.
			for (String c : commands)
				gui.actionPerformed(new ActionEvent(gui, 0, c));
		});
	}

	static FileList list(int i) {
		// The three FileLists in layout order: 0 holds tracks, 1 images and 2 other files.
		return all(gui.getContentPane(), FileList.class).get(i);
	}

	static JTextArea pane() {
		return all(gui.getContentPane(), JTextArea.class).get(0);
	}

	/** A Transferable of files, as a drop or the clipboard gives them. */
	static Transferable files(File... f) {
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor d) {
				return d.equals(DataFlavor.javaFileListFlavor);
			}
			public Object getTransferData(DataFlavor d) {
				// Returns the same file list for any flavour requested; callers ask only for
				// javaFileListFlavor.
				return List.of(f);
			}
		};
	}

	@Test
	void startShowsMainWindowWithListsAndOutputPane() throws Exception {
		assertEquals("QualaVoTool", gui.getTitle());
		assertEquals(3, all(gui.getContentPane(), FileList.class).size());
		assertEquals(4, gui.getJMenuBar().getMenuCount());
		for (Window w : Window.getWindows())
			assertFalse(w instanceof JWindow && w.isShowing(), "splash closed");
		// bounds restored from mainGUIloc, and kept there when the window moves
		assertEquals(new java.awt.Rectangle(15, 25, 700, 500), gui.getBounds());
		// Moving the window writes its new bounds back to mainGUIloc, which the test waits for;
		// anything printed to System.out then shows up in the output pane.
		edt(() -> gui.setBounds(30, 40, 720, 520));
		await(() -> "30 40 720 520".equals(QualaVoMain.properties.getProperty("mainGUIloc")));
		System.out.println("printed to the pane");
		await(() -> pane().getText().contains("printed to the pane"));
	}

	@Test
	void firstRunDefaultsAndUtcOffsetPrompt() throws Exception {
		Calendar cal = Calendar.getInstance();
		// The computer's current UTC offset in ms, standard plus daylight saving; first-run setup
		// copies it into both offset settings.
		int now = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		Properties p = QualaVoMain.properties;
		p.setProperty("firstrun", "true");
		QualaVoMain.checkFirstRun();
		assertEquals("false", p.getProperty("firstrun"));
		assertEquals("" + now, p.getProperty("camera_utc_offset"));
		assertEquals("" + now, p.getProperty("raw_computer_offset"));
		assertTrue(p.getProperty("outputdir").startsWith(System.getProperty("user.dir")));
		// a settings file without the camera offset gets one
		p.remove("camera_utc_offset");
		QualaVoMain.checkFirstRun();
		assertEquals("0", p.getProperty("camera_utc_offset"));

		// camera offset followed the computer's, which changed since: the user is asked
		int old = now + 3600000;
		// Both offsets sit an hour from the computer's present one, so checkUpdateUTCOffset finds
		// the zone changed and asks the user. It runs on its own thread because it blocks until
		// the dialog is answered.
		p.setProperty("camera_utc_offset", "" + old);
		p.setProperty("raw_computer_offset", "" + old);
		boolean[] result = new boolean[1];
		Thread t = new Thread(() -> result[0] = QualaVoMain.checkUpdateUTCOffset());
		t.start();
		JDialog d = (JDialog) window(w -> w instanceof JDialog && !all((JDialog) w, JOptionPane.class).isEmpty());
		String msg = (String) all(d, JOptionPane.class).get(0).getMessage();
		// The message names both the old and the new offset; answering Yes sets the camera offset
		// to the current one and returns true.
		assertTrue(msg.contains(QualaVoTool.timeZoneOffset(old)) && msg.contains(QualaVoTool.timeZoneOffset(now)));
		edt(() -> button(d, "Yes").doClick());
		t.join(10000);
		assertTrue(result[0]);
		assertEquals("" + now, p.getProperty("camera_utc_offset"));
		// timeZoneOffset gives sign, hours and minutes: 19800000 ms is 5.5 h, giving +05:30, and
		// -12600000 ms is -3.5 h, giving -03:30.
		assertEquals("+05:30", QualaVoTool.timeZoneOffset(19800000));
		assertEquals("-03:30", QualaVoTool.timeZoneOffset(-12600000));
	}

	/** A drop on a list, as DropTarget hands it to the list's FileTransferHandler. */
	static boolean drop(FileList l, File... f) throws Exception {
		boolean[] done = new boolean[1];
		// Overriding accept, reject and dropComplete means no real drag session is needed;
		// dropComplete records whether the handler took the drop.
		DropTargetDropEvent e = new DropTargetDropEvent(l.getDropTarget().getDropTargetContext(), new Point(1, 1),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return files(f);
			}
			public boolean isDataFlavorSupported(DataFlavor d) {
				return getTransferable().isDataFlavorSupported(d);
			}
			public void acceptDrop(int a) {}
			public void rejectDrop() {}
			public void dropComplete(boolean b) {
				done[0] = b;
			}
		};
		// The drop runs within invokeAndWait, so done holds the result by the time edt returns.
		edt(() -> l.getDropTarget().drop(e));
		return done[0];
	}

	@Test
	void fileListsTakeDroppedAndPastedFilesAndRemoveThem() throws Exception {
		act("cleartrackfile");
		act("clearfile");
		act("clearfileother");
		File photo = TestPhotos.jpeg(dir, "a.jpg", "2020:05:01 10:00:30", null);
		File track = new File(dir, "t.plt");
		Files.writeString(track.toPath(), "x");
		File text = new File(dir, "notes.txt");
		Files.writeString(text.toPath(), "x");

		// a dropped folder adds the files the list takes
		assertTrue(drop(list(0), dir));
		assertEquals(List.of(track), tool.getTrackFiles());
		assertEquals(List.of(track), items(list(0)));
		assertTrue(drop(list(1), photo, text));
		assertEquals(List.of(photo), tool.getImageFiles());
		assertTrue(drop(list(2), text));
		assertEquals(List.of(text), items(list(2)));

		// pasted files
		act("clearfile");
		act("clearfileother");
		// imagePaste and otherPaste read the system clipboard; again the image list keeps only the
		// photo, while the other list takes both files.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(files(photo, text), null);
		act("imagePaste");
		act("otherPaste");
		assertEquals(List.of(photo), items(list(1)));
		assertEquals(List.of(photo, text), items(list(2)));

		// Delete key and the remove-selected button
		edt(() -> {
			list(2).setSelectedIndex(0);
			gui.keyPressed(new KeyEvent(list(2), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			list(1).setSelectedIndex(0);
			button(gui.getContentPane(), "Remove Selected Image Files").doClick();
		});
		assertEquals(List.of(text), tool.getOtherFiles());
		assertEquals(List.of(), items(list(1)));
	}

	static List<Object> items(JList<?> l) {
		List<Object> r = new ArrayList<>();
		for (int i = 0; i < l.getModel().getSize(); i++) r.add(l.getModel().getElementAt(i));
		return r;
	}

	/** Settings for a waypoint run into dir/out.wpt, a one minute track and photos on it. */
	File waypointRun(int photos, String showPanel) throws Exception {
		Properties p = QualaVoMain.properties;
		File wpt = new File(dir, "out.wpt");
		for (String k : new String[] {"openozi", "loadwptozi", "loadmfozi", "loadtracks", "loadbrowser", "generate_mapfeature",
				"append_waypoint", "watermark", "run_exec", "run_exec_pre", "useEmbedGPSCoord"})
			p.setProperty(k, "false");
		p.setProperty("generate_waypoint", "true");
		p.setProperty("showgeneratepanel", showPanel);
		p.setProperty("imageexifdate", "true");
		p.setProperty("waypoint_file", wpt.getPath());
		p.setProperty("camera_utc_offset", "0");
		p.setProperty("timedelta", "0");
		act("cleartrackfile");
		act("clearfile");
		// two track points a minute apart, the photos between them
		long t0 = 1588327200000L; // 2020-05-01 10:00:00 UTC
		File plt = new File(dir, "track.plt");
		// Two points at latitudes 50.0 and 50.1, a minute apart; each point's fifth field is its
		// time as ms over 86400000 plus 25569, matching the date and time text that follows.
		Files.writeString(plt.toPath(), "VelreLia Track Point File Version 2.1\nWGS 84\nAltitude is in Feet\nReserved 3\n"
				+ "0,2,255,track,0,0,2,8421376\n2\n50.000000,8.000000,1,100.0," + (t0 / 86400000.0 + 25569) + ",01-May-20,10:00:00\n"
				+ "50.100000,8.000000,0,100.0," + ((t0 + 60000) / 86400000.0 + 25569) + ",01-May-20,10:01:00\n");
		tool.addTrackFile(plt);
		// Photo i is taken at 10:00:3i, about halfway along, so photo 0 lands at latitude 50.05.
		for (int i = 0; i < photos; i++)
			tool.addImageFile(TestPhotos.jpeg(dir, "p" + i + ".jpg", "2020:05:01 10:00:3" + i, null));
		return wpt;
	}

	@Test
	void pauseResumeAndCancelGeneration() throws Exception {
		waypointRun(3, "false");
		// Pause is sent right after Go; the pane must announce pause mode, and a second Go resumes
		// the run until all three photos finish.
		act("generate", "pause");
		await(() -> pane().getText().contains("Entering Pause Mode"));
		// Go resumes
		act("generate");
		await(() -> pane().getText().contains("Success with 3 of 3 image files"));
		AbstractButton go = button(gui.getContentPane(), "Generate Output");
		await(go::isEnabled);
		// cancelled at once: no photo is done
		int done = pane().getText().split("Finished image").length;
		act("generate", "cancel");
		Thread.sleep(1500);
		assertTrue(go.isEnabled());
		assertEquals(done, pane().getText().split("Finished image").length);
	}

	@Test
	void goShowsGenerationSettingsThenGeneratesWaypointFile() throws Exception {
		Properties p = QualaVoMain.properties;
		File wpt = waypointRun(1, "true");
		p.setProperty("loadbrowser", "true");
		AbstractButton go = button(gui.getContentPane(), "Generate Output");
		// invokeLater lets the test go on and find the settings window while the click is still in
		// progress.
		SwingUtilities.invokeLater(go::doClick);
		GenerateGUI settings = (GenerateGUI) window(w -> w instanceof GenerateGUI);
		edt(() -> button(settings, "OK").doClick());
		await(() -> go.isEnabled() && wpt.exists());
		String s = Files.readString(wpt.toPath());
		assertTrue(s.contains("50.05"), s);
		// the browser opens afterwards
		window(w -> w instanceof PhotoWaypointGUI);
		assertNotNull(p.getProperty("genGUIloc"));
	}

	@Test
	void timeDeltaFromPhotoOfGpsScreen() throws Exception {
		Properties p = QualaVoMain.properties;
		p.setProperty("imageexifdate", "true");
		// A camera offset of ten hours in ms.
		p.setProperty("camera_utc_offset", "36000000");
		File photo = TestPhotos.jpeg(dir, "gps.jpg", "2020:05:01 10:00:00", null);
		SwingUtilities.invokeLater(() -> gui.actionPerformed(new ActionEvent(gui, 0, "tdm")));
		TimeDeltaGUI td = (TimeDeltaGUI) window(w -> w instanceof TimeDeltaGUI);
		edt(() -> td.setImageFile(photo));
		// The label shows the EXIF time as written, without the camera offset.
		assertTrue(all(td, JLabel.class).stream().anyMatch(l -> "Photo time: 2020:05:01 10:00:00".equals(l.getText())));
		// the GPS showed 10:01:05 when the camera said 10:00:00
		JTextField gps = all(td, JTextField.class).get(0);
		edt(() -> {
			gps.setText("2020:05:01 10:01:05");
			button(td, "Calculate Time Delta").doClick();
		});
		// 10:01:05 minus 10:00:00 is 65 s, stored as timedelta; calculate refuses text without a
		// full date and leaves that value unchanged.
		assertEquals("65", p.getProperty("timedelta"));
		assertFalse(td.calculate("10:01"));
		assertEquals("65", p.getProperty("timedelta"));
		// the camera offset is chosen there too
		edt(() -> all(td, javax.swing.JComboBox.class).get(0).setSelectedItem("-05:30"));
		// Choosing -05:30 stores -19800000, which is minus 5.5 h in ms.
		assertEquals("-19800000", p.getProperty("camera_utc_offset"));
		edt(td::dispose);
	}

	@Test
	void previewShowsImageWithExifAndZooms() throws Exception {
		QualaVoMain.properties.setProperty("internal_preview", "true");
		File photo = TestPhotos.jpeg(dir, "v.jpg", "2020:05:01 10:00:30", null);
		edt(() -> gui.preview(photo, list(1)));
		ImagePreviewFrame f = (ImagePreviewFrame) window(w -> w instanceof ImagePreviewFrame);
		assertTrue(all(f.getContentPane(), JTextArea.class).get(0).getText().contains("Exif.DATETIME_ORIGINAL"));
		edt(() -> button(f.getContentPane(), "Zoom In").doClick());
		// One Zoom In gives a scale of 120%.
		assertTrue(all(f.getContentPane(), JLabel.class).stream().anyMatch(l -> "Scale: 120%".equals(l.getText())));

		// zooming out from a scrolled view keeps its centre; part of a wheel notch does nothing
		ImagePreviewPanel panel = all(f.getContentPane(), ImagePreviewPanel.class).get(0);
		JViewport v = (JViewport) panel.getParent();
		edt(() -> {
			f.setSize(240, 340);
			for (int i = 0; i < 9; i++)
				button(f.getContentPane(), "Zoom In").doClick();
			f.validate();
			v.setViewPosition(new Point(100, 100));
		});
		int w = panel.getPreferredSize().width, half = v.getExtentSize().width / 2;
		edt(() -> button(f.getContentPane(), "Zoom Out").doClick());
		double r = panel.getPreferredSize().width / (double) w;
		// Zooming out keeps the view centre: with the size ratio r, the left edge moves from x to
		// (x + half) * r - half. For example, x 100 with half 100 and r 0.8 gives 60.
		assertEquals((100 + half) * r - half, v.getViewPosition().x, 2);
		// A quarter notch of precise wheel rotation (-0.25) must leave the size unchanged.
		edt(() -> f.mouseWheelMoved(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 5, 5, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 0, -0.25)));
		assertEquals(r * w, panel.getPreferredSize().width, 1);

		// photos that cannot be read open without an image
		File notJpeg = new File(dir, "x.jpg");
		Files.writeString(notJpeg.toPath(), "not a photo");
		// A JPEG that cannot be decoded and a text file named .jpg both open in the same preview
		// frame, and zooming still works afterwards.
		for (File bad : new File[] {TestPhotos.undecodable(dir, "u.jpg", "2020:05:01 10:00:30"), notJpeg})
			edt(() -> gui.preview(bad, list(1)));
		edt(() -> button(f.getContentPane(), "Zoom In").doClick());
		edt(() -> f.setVisible(false));
	}

	@Test
	void textBoxesWithoutAPropertyKeepTheirText() throws Exception {
		File photo = TestPhotos.jpeg(dir, "f.jpg", null, null);
		// Neither box is bound to a property, so pressing Enter and losing focus must keep the
		// typed text and the path.
		PropertiesTextBox text = new PropertiesTextBox("Label");
		FileTextBox file = new FileTextBox(photo.getPath());
		edt(() -> {
			text.getTextField().setText("x");
			text.getTextField().postActionEvent();
			file.focusLost(null);
		});
		assertEquals("x", text.getTextField().getText());
		assertEquals(photo.getPath(), file.getTextField().getText());
	}

	@Test
	void outputPaneClearCopySave() throws Exception {
		System.out.println("pane text");
		// copy puts the pane text on the system clipboard.
		act("copy");
		String clip = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(clip.contains("pane text"));
		File saved = new File(dir, "out.txt");
		// save opens a file chooser; picking a file and approving writes the pane text there.
		SwingUtilities.invokeLater(() -> gui.actionPerformed(new ActionEvent(gui, 0, "save")));
		Window d = window(w -> w instanceof JDialog && !all((JDialog) w, JFileChooser.class).isEmpty());
		edt(() -> {
			JFileChooser c = all((JDialog) d, JFileChooser.class).get(0);
			c.setSelectedFile(saved);
			c.approveSelection();
		});
		await(() -> saved.exists() && Files.readString(saved.toPath()).contains("pane text"));
		act("clear");
		assertEquals("", pane().getText());
	}

	@Test
	void aboutSplashAndRegistrationRefusesWrongCode() throws Exception {
		act("about");
		JWindow splash = (JWindow) window(w -> w instanceof JWindow);
		edt(() -> button(splash, "OK").doClick());
		assertFalse(splash.isShowing());
		assertTrue(new File("inihelp/help.html").isFile());

		SwingUtilities.invokeLater(() -> gui.actionPerformed(new ActionEvent(gui, 0, "register")));
		RegisterGUI r = (RegisterGUI) window(w -> w instanceof RegisterGUI);
		edt(() -> {
			List<JTextField> f = all(r, JTextField.class);
			f.get(0).setText("Someone");
			// For this name and code, the refusal message appears, registered stays false, the
			// typed code is still kept in regProperties, and the dialog stays open.
			f.get(1).setText("123456789012");
		});
		SwingUtilities.invokeLater(() -> button(r, "OK").doClick());
		JDialog msg = (JDialog) window(w -> w != r && w instanceof JDialog && !all((JDialog) w, JOptionPane.class).isEmpty());
		assertEquals("Registration Details Incorrect", all(msg, JOptionPane.class).get(0).getMessage());
		edt(() -> button(msg, "OK").doClick());
		assertFalse(QualaVoMain.registered);
		assertEquals("123456789012", QualaVoMain.regProperties.getProperty("regcode"));
		assertTrue(r.isShowing(), "stays open for another try");
		edt(() -> button(r, "Cancel").doClick());
	}

	@Test
	void getActiveTrackFromVelreLia() throws Exception {
		File plt = new File(dir, "active.plt");
		Files.writeString(plt.toPath(), "VelreLia Track Point File Version 2.1\nWGS 84\nAltitude is in Feet\nReserved 3\n"
				+ "0,2,255,t,0,0,2,8421376\n1\n50.000000,8.000000,1,100.0,43952.4,01-May-20,10:00:00\n");
		// Loads a one-point track into the running program as track 1. The button writes it to
		// temp/ozitemptrack.plt under the working folder and makes that file the only track file.
		OziAPI.loadTrackFile(1, plt.getPath());
		act("cleartrackfile");
		edt(() -> button(gui.getContentPane(), "Get active track file from VelreLia").doClick());
		File temp = new File(System.getProperty("user.dir"), "temp/ozitemptrack.plt");
		assertTrue(temp.isFile());
		assertEquals(List.of(temp), tool.getTrackFiles());
	}
	static List<String> entries(File zip) throws Exception {
		List<String> r = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().forEach(e -> r.add(e.getName()));
		}
		return r;
	}

	@Test
	void configurationSavedExportedAndLoaded() throws Exception {
		act("clearfile");
		File photo = TestPhotos.jpeg(dir, "c.jpg", "2020:05:01 10:00:30", null);
		tool.addImageFile(photo);
		QualaVoMain.properties.setProperty("offsetNum", "7");
		File opc = new File(dir, "saved.opc");
		QualaVoMain.saveConfiguration(opc, false);
		// A full save holds the five settings files and the three saved lists, in that order.
		assertEquals(List.of("properties.ini", "outputproperties.ini", "mapfeatureproperties.ini", "watermarkproperties.ini",
				"customstring.ini", "savedTracks.opt", "savedImages.opt", "savedOther.opt"), entries(opc));

		// an export leaves out the lists and the places of this computer
		File exp = new File(dir, "export.opc");
		// An export keeps only the five settings files, with firstrun set to true and outputdir
		// emptied.
		QualaVoMain.saveConfiguration(exp, true);
		assertEquals(5, entries(exp).size());
		Properties e = new Properties();
		try (ZipFile z = new ZipFile(exp)) {
			e.load(z.getInputStream(z.getEntry("properties.ini")));
		}
		assertEquals("true", e.getProperty("firstrun"));
		assertEquals("", e.getProperty("outputdir"));

		// loading brings back the saved settings and lists, in a new main window
		QualaVoMain.properties.setProperty("offsetNum", "9");
		act("clearfile");
		// Loading brings back offsetNum 7 and the saved image list, and opens a new main window.
		// The test closes that window and points System.out back at the shared window's pane, so
		// later tests still see their output there.
		QualaVoMain.loadConfiguration(opc);
		Window w = window(x -> x instanceof QualaVoGUI && x != gui);
		edt(w::dispose);
		System.setOut(new TextAreaOutputStream(pane()));
		assertEquals("7", QualaVoMain.properties.getProperty("offsetNum"));
		assertEquals(List.of(photo), tool.getImageFiles());
	}
}
