/*
 * Paints a decoded image through a scale transform and sizes itself to the scaled image, so an
 * enclosing scroll pane gets a matching scroll range; with no image it paints a short message.
 */
package qualavo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Just draws the image where they need to go.
 */
public class ImagePreviewPanel extends JPanel{
  
  private BufferedImage img;
  
  private AffineTransform trans;
  
  public ImagePreviewPanel(File file){
    setImageFile(file);
  }

  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    if (img==null) g2.drawString("No Image Selected",5,30);
    else{
      
      
      g2.drawRenderedImage(img, trans);
      
    }
  }
  
  
  /**
   * setToScale replaces the previous transform rather than adding to it, and the preferred size is
   * truncated, e.g. 1000 pixels at 1.2 gives 1200.
   */
  public void setScale(double scale){

   
    trans.setToScale(scale,scale);
    if (img != null) setPreferredSize(new Dimension((int)(img.getWidth()*scale),(int) (img.getHeight()*scale)));
    
    
    
  }
  
  public void setImageFile(File file){
    try {
      img = ImageIO.read(file);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    trans = new AffineTransform();
    if (img != null) setPreferredSize(new Dimension(img.getWidth(),img.getHeight()));
  }
  
  
}
