/*
 * Provides a non-modal dialog that keeps two settings in QualaVoMain.properties: the camera's UTC
 * offset, chosen from a list of quarter hours, and the time delta. Selecting a photo loads it into
 * a scaled preview, reads its EXIF time in the camera's zone and copies that time into the GPS
 * field; once the user edits the field to the time shown on the GPS screen, calculate stores the
 * difference. Changing the offset rereads the loaded photo's time, so the label and field follow
 * the stored offset.
 */
package qualavo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Time Delta Manager: sets the camera's UTC offset (camera_utc_offset, milliseconds) and
 * works out the time delta (timedelta, seconds) from a photo of the GPS screen: the GPS time
 * the photo shows, minus the photo's EXIF time.
 */
public class TimeDeltaGUI extends JDialog implements ActionListener
{
	/**
	 * Both the photo time shown and the GPS time typed use this pattern, read in the camera's
	 * zone.
	 */
	private static final String FORMAT = "yyyy:MM:dd HH:mm:ss";
	private JComboBox offsetBox;
	private JLabel photoLabel = new JLabel("No photo selected");
	private JTextField gpsField = new JTextField(FORMAT, 16);
	private PropertiesTextBox deltaBox;
	private ImagePanel imagePanel;
	/**
	 * Shared with the image panel; setImageFile rescales it in place.
	 */
	private AffineTransform trans = new AffineTransform();
	private JFileChooser chooser;
	private File imageFile;
	private Date photoDate;

	public TimeDeltaGUI(JFrame owner)
	{
		super(owner, "Time Delta Manager", false);
		setIconImage(new javax.swing.ImageIcon(getClass().getResource("qualavo.gif")).getImage());
		// quarter hours from -12:00 to +14:00
		offsetBox = new JComboBox();
		// q * 900000 ms is q quarter hours: -48 gives -12:00 and 56 gives +14:00, 105 items in
		// all.
		for (int q = -48; q <= 56; q++)
			offsetBox.addItem(QualaVoTool.timeZoneOffset(q * 900000));
		offsetBox.addActionListener(this);
		offsetBox.setActionCommand("offset");

		JPanel rows = new JPanel(new GridLayout(0, 2, 4, 2));
		rows.add(new JLabel("Camera UTC offset (hh:mm)"));
		rows.add(offsetBox);
		JButton select = new JButton("Select GPS Photo");
		select.setActionCommand("select");
		select.addActionListener(this);
		rows.add(select);
		rows.add(photoLabel);
		rows.add(new JLabel("GPS time shown in the photo (" + FORMAT + ")"));
		rows.add(gpsField);
		JButton calc = new JButton("Calculate Time Delta");
		calc.setActionCommand("calc");
		calc.addActionListener(this);
		rows.add(calc);
		deltaBox = new PropertiesTextBox(QualaVoMain.properties, "timedelta", "Time delta (seconds)");
		rows.add(deltaBox);

		imagePanel = new ImagePanel(null, trans);
		imagePanel.setPreferredSize(new Dimension(480, 320));
		JButton close = new JButton("Close");
		close.setActionCommand("close");
		close.addActionListener(this);
		JPanel south = new JPanel();
		south.add(close);

		getContentPane().add(rows, BorderLayout.NORTH);
		getContentPane().add(imagePanel, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Shows the dialog with the current settings.
	 */
	public void showTimeDeltaDialog()
	{
		// An offset not in the list, such as one that is not a whole quarter hour, is added so the
		// box can show it; the selection fires the offset action, which stores nothing while the
		// value is unchanged.
		String off = QualaVoTool.timeZoneOffset(cameraOffset());
		offsetBox.setSelectedItem(off);
		if (!off.equals(offsetBox.getSelectedItem()))
		{
			offsetBox.addItem(off);
			offsetBox.setSelectedItem(off);
		}
		deltaBox.getTextField().setText(QualaVoMain.properties.getProperty("timedelta"));
		setVisible(true);
	}

	private int cameraOffset()
	{
		// Milliseconds; a missing or non-integer value throws.
		return Integer.parseInt(QualaVoMain.properties.getProperty("camera_utc_offset"));
	}

	private SimpleDateFormat format()
	{
		SimpleDateFormat f = new SimpleDateFormat(FORMAT);
		// A new formatter per call, so a changed offset applies at once.
		f.setTimeZone(new SimpleTimeZone(cameraOffset(), "Camera"));
		return f;
	}

	/**
	 * Shows the photo and reads its time; the GPS time field starts at the photo's time.
	 */
	public void setImageFile(File file)
	{
		imageFile = file;
		try
		{
			imagePanel.setImage(ImageIO.read(file));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			imagePanel.setImage(null);
		}
		if (imagePanel.hasImage())
		{
			// Fits the preview into 480 x 320 without enlarging: a 960 x 640 photo scales by 0.5,
			// a 300 x 200 one stays at 1.
			double s = Math.min(480.0 / imagePanel.getImage().getWidth(), 320.0 / imagePanel.getImage().getHeight());
			trans.setToScale(Math.min(s, 1), Math.min(s, 1));
		}
		imagePanel.repaint();
		// Rereading with the current offset is what lets an offset change update the shown time.
		photoDate = ImageDateReader.getImageDate(file, cameraOffset(), false);
		if (photoDate == null)
			photoLabel.setText("Cannot read the time of " + file.getName());
		else
		{
			photoLabel.setText("Photo time: " + format().format(photoDate));
			gpsField.setText(format().format(photoDate));
		}
	}

	/**
	 * Sets timedelta to the GPS time (read in the camera's time zone) minus the photo's time, in
	 * whole seconds.
	 * @return false when there is no photo time or the GPS time cannot be read
	 */
	public boolean calculate(String gpsTime)
	{
		if (photoDate == null)
			return false;
		try
		{
			Date gps = format().parse(gpsTime.trim());
			// Whole seconds, truncated toward zero: photo 10:15:30 and GPS 10:16:12 give 42.
			long delta = (gps.getTime() - photoDate.getTime()) / 1000;
			QualaVoMain.properties.setProperty("timedelta", "" + delta);
			deltaBox.getTextField().setText("" + delta);
			System.out.println("Time delta set to " + delta + " seconds");
			return true;
		}
		catch (Exception e)
		{
			System.out.println("GPS time must be given as " + FORMAT);
			return false;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String c = e.getActionCommand();
		if (c.equals("offset") && offsetBox.getSelectedItem() != null)
		{
			String s = (String) offsetBox.getSelectedItem();
			int sign = s.startsWith("-") ? -1 : 1;
			// Expects a sign, two hour digits, a separator and two minute digits: "-05:30" gives
			// (5 * 60 + 30) * 60000 = 19800000, stored as -19800000.
			int ms = (Integer.parseInt(s.substring(1, 3)) * 60 + Integer.parseInt(s.substring(4, 6))) * 60000;
			// Only a real change is stored and reloads the photo.
			if (ms * sign != cameraOffset())
			{
				QualaVoMain.properties.setProperty("camera_utc_offset", "" + ms * sign);
				if (imageFile != null)
					setImageFile(imageFile);
			}
		}
		if (c.equals("select"))
		{
			// Created once, so the chooser keeps its folder between selections.
			if (chooser == null)
			{
				chooser = new JFileChooser(QualaVoMain.properties.getProperty("imagedir"));
				chooser.setFileFilter(new ExtFileFilter("jpg", "JPEG Image Files"));
			}
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				setImageFile(chooser.getSelectedFile());
		}
		if (c.equals("calc"))
			calculate(gpsField.getText());
		if (c.equals("close"))
			setVisible(false);
	}
}
