package qualavo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

/**
 * The ImageReaderQueue runs in it's own thread.
 * It takes the thumbnail buttons off of its queue one at a time. For JPEG
 * files it shows the embedded thumbnail, or one generated from the full
 * image if there is none; other files get a grey icon with the file name.
 */
public class ImageReaderQueue implements Runnable{

  /**
   * Pending buttons, oldest first; access goes through the synchronized methods.
   */
  private ArrayList buttons = new ArrayList();
  private boolean running ;

  /**
   * Starts a worker only when none is running, so adding buttons while one works just extends its
   * queue.
   */
  public synchronized void addThumbnailButton(ThumbnailButton thumb){
    buttons.add(thumb);
    if (!running){
      running = true;
      new Thread(this,"ImageReaderQueue Thread").start();
    }
  }
  
  /**
   * Drops pending buttons; a thumbnail already being read still completes.
   */
  public synchronized void clear(){
    buttons.clear();
  }

  /**
   * Returns null when the queue is empty, and then marks the worker as stopped under the same
   * lock, so a button added after this starts a new worker.
   */
  public synchronized ThumbnailButton getThumbnailButton(){
    if (buttons.size() <= 0) {
      running = false;
      return null;
    }
    return (ThumbnailButton) buttons.remove(0);
  }

  public void run() {
    
    
    try {
      // Minimum priority keeps thumbnail decoding from competing with the user interface thread.
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    ThumbnailButton thumb;
    while ((thumb = getThumbnailButton()) != null){
      boolean jpg = false;
      // The suffix check is case-sensitive and only accepts these four spellings; any other name
      // gets the grey name tile.
      if (thumb.getImageFile().getName().endsWith("jpg") ||  
            thumb.getImageFile().getName().endsWith("jpeg") ||
            thumb.getImageFile().getName().endsWith("JPG") ||
            thumb.getImageFile().getName().endsWith("JPEG") ) 
              jpg = true;
      if (jpg){
        
        //Try reading the thumbnail first
        ImageReader reader = null;
        ImageInputStream iis = null;
        try {  
          
          // Uses the first registered reader for the "jpg" suffix.
          Iterator itr = ImageIO.getImageReadersBySuffix("jpg");
          reader = (ImageReader) itr.next();
          iis = ImageIO.createImageInputStream(thumb.getImageFile());

          reader.setInput(iis, true);
          BufferedImage img = null; 
          // An embedded thumbnail is used if there is one; otherwise the full image is decoded and
          // shrunk to 100 pixels, which is much slower.
          if (reader.getNumThumbnails(0) > 0){
            img = reader.readThumbnail(0,0);
          }
          else {
            img = generateThumbnail(reader.read(0), 100);
          }

          iis.close();
          reader.dispose();
          BufferedImage img2 = new BufferedImage(thumb.getWidth(),thumb.getHeight(),BufferedImage.TYPE_INT_RGB);
          // Centres the thumbnail on a yellow tile the size of the button, e.g. 100x75 in 120x120
          // gives x=10, y=22.
          int x = (int) ((thumb.getWidth()-img.getWidth())/2.0);
          int y = (int) ((thumb.getHeight()-img.getHeight())/2.0);
          Graphics2D g2 = (Graphics2D) img2.getGraphics();
          g2.setColor(Color.yellow);
          g2.fillRect(0,0,thumb.getWidth(),thumb.getHeight());
          g2.drawImage(img,x,y,null);
          ImageIcon icon = new ImageIcon(img2);
          thumb.setIcon(icon);
          // Asks for collection after each file so decoded full images are freed between files.
          System.gc();
        }
        catch (Exception e) {
          // A failure on one file is printed, its file released, and the loop moves on to the
          // next button.
          e.printStackTrace();
          if (iis != null) try {iis.close();} catch (Exception e2) {}
          if (reader != null) reader.dispose();
        }
      }
      else {
        //Not a jpeg, no point reading the thumbnail
        BufferedImage img2 = new BufferedImage(thumb.getWidth(),thumb.getHeight(),BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = (Graphics2D) img2.getGraphics();
        g2.setColor(Color.lightGray);
        g2.fillRect(0,0,thumb.getWidth(),thumb.getHeight());       
        g2.setColor(Color.blue);
        g2.drawString(thumb.getImageFile().getName(),5,20);
        ImageIcon icon = new ImageIcon(img2);
        thumb.setIcon(icon);
      }
    }
  }
  
  /**
   * Generate a reasonable thumbnail from a full image.
   */
  static BufferedImage generateThumbnail(BufferedImage input, int size){
    int sx = input.getWidth();
    int sy = input.getHeight();
    double scalex = size / (double) (sx);
    double scaley = size / (double) (sy);
    double scale;
    if (scalex < scaley) scale = scalex;
    else scale = scaley;
    BufferedImage output = new BufferedImage((int)(sx*scale),(int)(sy*scale),BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = (Graphics2D) output.getGraphics();
    g2.drawImage(input,0,0,(int)(sx*scale),(int)(sy*scale),null);
    return output;
    
  }

}
