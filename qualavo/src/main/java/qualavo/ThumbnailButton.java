/*
 * A button showing a 100 by 100 placeholder thumbnail for a waypoint's attached image. Existing
 * files are handed to a shared ImageReaderQueue, while missing ones get a red notice and a
 * disabled button. When the matching browser options are on, a click copies the waypoint's
 * position or time into the filter properties and asks the PhotoWaypointGUI to refresh. A click
 * may also open the image in a shared preview frame or through BrowserControl.
 */
package qualavo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class ThumbnailButton extends ActiveButton implements ActionListener {

	private File imageFile;

	private int height, width;

	private PhotoWaypointGUI observer;

	private OziWaypoint waypoint;

	/**
	 * Shared by every button, so all internal previews reuse one frame.
	 */
	public static ImagePreviewFrame imageFrame;
	public static ImageReaderQueue queue=new ImageReaderQueue();
	
	public ThumbnailButton(OziWaypoint ow, PhotoWaypointGUI o) {
		super(null);
		waypoint = ow;
		imageFile = new File(ow.fileAttachmentName);
		observer = o;
		addActionListener(this);
		generateThumbnail(100, 100);
	}

	public void paintObserver() {
		observer.repaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#getHeight()
	 */
	public int getHeight() {
		// Reports the thumbnail size set by generateThumbnail, not the laid-out component size.
		return height;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#getWidth()
	 */
	public int getWidth() {
		return width;
	}

	public File getImageFile() {
		return imageFile;
	}

	public void generateThumbnail(int h, int w) {
		height = h;
		width = w;
		if (imageFile.exists()) {
			try {
				BufferedImage thumbnail = new BufferedImage(width, height,
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = (Graphics2D) thumbnail.getGraphics();
				g2.setColor(Color.lightGray);
				g2.fillRect(0, 0, width, height);
				g2.setColor(Color.black);
				g2.drawString("Reading Image", 5, 20);
				setIcon(new ImageIcon(thumbnail));
				// The button is queued with the placeholder already set, and reading the actual
				// image is left to the shared queue.
				queue.addThumbnailButton(ThumbnailButton.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			BufferedImage thumbnail = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = (Graphics2D) thumbnail.getGraphics();
			g2.setColor(Color.lightGray);
			g2.fillRect(0, 0, width, height);
			g2.setColor(Color.red);
			g2.drawString("Image does", 5, 20);
			g2.drawString("not exist ", 5, 40);
			setIcon(new ImageIcon(thumbnail));
			// Disabled buttons fire no actions, so a missing file can never reach actionPerformed.
			this.setEnabled(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this) {
			if (Boolean.valueOf(
					QualaVoMain.properties.getProperty("browserfilterloc"))
					.booleanValue()) {
				// Each enabled option writes the waypoint's value into the filter keys before the
				// observer is told to recompute.
				QualaVoMain.properties.setProperty("filterlat", ""
						+ waypoint.latitude);
				QualaVoMain.properties.setProperty("filterlong", ""
						+ waypoint.longitude);
				observer.updateDist();
			}

			if (Boolean.valueOf(
					QualaVoMain.properties
							.getProperty("browserfiltertimefrom"))
					.booleanValue()) {
				QualaVoMain.properties.setProperty("filterdatefrom", ""
						+ waypoint.getJavaDate());
				observer.updateTimes();
			}
			if (Boolean.valueOf(
					QualaVoMain.properties.getProperty("browserfiltertimeto"))
					.booleanValue()) {
				QualaVoMain.properties.setProperty("filterdateto", ""
						+ (waypoint.getJavaDate()));
				observer.updateTimes();
			}
            if(Boolean.valueOf(QualaVoMain.properties.getProperty("browserOpenImage")).booleanValue()){
                
				if (imageFile == null) {
					return;
				}else if(!(imageFile.getPath().endsWith(".jpg")||
						   imageFile.getPath().endsWith(".JPG")||
						   imageFile.getPath().endsWith(".jpeg")||
						   imageFile.getPath().endsWith(".JPEG"))){
					
					// The extension test is case-sensitive and accepts only two case forms, so a
					// name ending in .Jpg is also sent to the browser.
					BrowserControl.displayURL(imageFile.getPath());
				}else if(Boolean.valueOf(QualaVoMain.properties.getProperty("internal_preview")).booleanValue()){
					// The first internal preview creates the shared frame; later clicks swap in
					// the new file, show it and repaint.
					if(imageFrame==null){
					    imageFrame= new ImagePreviewFrame(imageFile);
						imageFrame.setIconImage(QualaVoGUI.icon.getImage());
						imageFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
					}
					else {
						imageFrame.setImageFile(imageFile);
						imageFrame.setVisible(true);
						imageFrame.repaint();
					}
				}else{
					BrowserControl.displayURL(imageFile.getPath());
				}
				
			}
		}

	}

}
