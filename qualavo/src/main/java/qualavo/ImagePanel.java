/*
 * Swing panel that paints its stored BufferedImage through its stored AffineTransform, or two
 * lines of red instructions when no image is held.
 */
package qualavo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that draws an image with a transform, or
 * instructions for the user when no image is set
 */

public class ImagePanel extends JPanel {
    private BufferedImage img;
    private AffineTransform trans;

    public ImagePanel(BufferedImage img, AffineTransform trans) {
        this.img = img;
        this.trans = trans;
    }

    /**
     * The whole panel is filled white on every paint, so an earlier image or text leaves nothing
     * behind when the image or its transform changes.
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Dimension d = this.getSize();
        g2.setColor(Color.white);
        g2.fillRect(0, 0, (int) d.getWidth(), (int) d.getHeight());
        if (img == null) {
            g2.setColor(Color.red);
            g2.drawString("Select a photo of your GPS that shows the time on the GPS", 20, 30);
            g2.drawString("If you do not select a photo make sure the time offset of your camera is correct", 20, 50);
        } else {
            g2.drawRenderedImage(img, trans);
        }
    }

    /**
     * Only swaps the reference; the new image appears on the next paint of the panel.
     */
    public void setImage(BufferedImage img) {
        this.img = img;
    }

    public BufferedImage getImage() {
        return this.img;
    }

    public boolean hasImage() {
        if (img != null) return true;
        return false;
    }

}
