/*
 * Shows one image file in a resizable window, with metadata lines in a scrolling text area above,
 * the image in a scroll pane below, and a top row holding zoom buttons, the zoom percentage and
 * the date read for the file. The constructor builds everything through setImageFile, which
 * formats the date before createButtonPanel reads it. The buttons and the mouse wheel change the
 * shared scale field and call zoomed, which passes the scale to the image panel and moves the
 * viewport so the same image point stays under the cursor or at the view centre. Pressing records
 * the point that dragging measures from to pan the view.
 */
package qualavo;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SimpleTimeZone;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Window that shows the image and allows pan and zoom on the image
 */
public class ImagePreviewFrame extends JFrame implements ActionListener, MouseWheelListener, MouseMotionListener, MouseListener{

  private JPanel buttonPanel;
  private double scale;
  private JLabel scaleLab;
  private Date date;
  private String sdate;

  private ImagePreviewPanel contents;

  private JScrollPane scroll;
  private JPanel contentPane;
  private JTextArea top;

  private Point down;
  private Point oldPos;

  public ImagePreviewFrame(File input){
    setImageFile(input);
    setVisible(true);
  }

  /**
   * Builds a read-only text area with one line per metadata entry; a null list gives an empty
   * area. The area is also kept in the top field.
   */
  public JTextArea createTopData(File file){
    top = new JTextArea();
    top.setEditable(false);
    top.setLayout(new BoxLayout(top,BoxLayout.Y_AXIS));
    ArrayList<String[]> list = GenericImageMetadataReader.getImageMetadata(file);
    if (list != null) for (String[] s : list){
      // Each entry needs three strings: the first loses its last 9 characters and the second its
      // first 4, so shorter strings throw StringIndexOutOfBoundsException; the third is shown in
      // parentheses.
      top.append(s[0].substring(0,s[0].length()-9)+"."+s[1].substring(4)+"     ("+s[2]+")\n");
    }
    return top;
  }

  public void setImageFile(File file){
    int offset=0;
    try {
      // A missing or non-numeric camera_utc_offset prints the exception and leaves offset at 0.
      // SimpleTimeZone takes it as a raw offset in milliseconds, e.g. 3600000 for one hour ahead
      // of GMT.
      offset = Integer.parseInt(QualaVoMain.properties.getProperty(
          "camera_utc_offset"));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    date = ImageDateReader.getImageDate(file, offset, false);
    
    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    format.setTimeZone(new SimpleTimeZone(offset, "Camera"));
    // A file whose date cannot be read shows no date.
    sdate = date == null ? "" : format.format(date) + " GMT"+QualaVoTool.timeZoneOffset(offset);
    
    

    
    // Properties saved under the key imageprevloc are applied when they loaded; otherwise the
    // window opens at 640 by 640, centred on the screen.
    WindowProperties props = new WindowProperties("imageprevloc",this);
    if (props.hasLoadedProperties()) props.setWindowProperties();
    else {
      this.setSize(640,640);
      this.setLocationRelativeTo(null);
    }
    contentPane = new JPanel();
    contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.Y_AXIS));
    // The button row goes first so it sits at the top of the vertical BoxLayout; it must be built
    // after sdate is set, because its date label reads it.
    contentPane.add(createButtonPanel());
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,true);
    JScrollPane namescroll = new JScrollPane(createTopData(file));   
    contents = new ImagePreviewPanel(file);
    scroll = new JScrollPane(contents);
    // The listeners sit on the image panel, so wheel and press points arrive in panel coordinates,
    // which zoomed treats as positions in the scaled image.
    contents.addMouseWheelListener(this);
    contents.addMouseMotionListener(this);
    contents.addMouseListener(this);
    split.add(namescroll);
    split.add(scroll);
    split.setAlignmentX(Component.LEFT_ALIGNMENT);
    contentPane.add(split);
    split.setDividerLocation(100);
    this.setContentPane(contentPane);
    
  }
  
  /**
   * Create the button panel at the top of the window
   *
   * @return the button panel
   */
  public JPanel createButtonPanel() {

    buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

    ImageIcon zoomIn = new ImageIcon(this.getClass().getResource("zoomin.gif"));
    ImageIcon zoomOut = new ImageIcon(this.getClass().getResource("zoomout.gif"));
    
    JButton zout = new ActiveButton(zoomOut);
    zout.setToolTipText("Zoom Out");
    zout.setActionCommand("zoomout");
    zout.addActionListener(this);    
    buttonPanel.add(zout);
    
    JButton zin = new ActiveButton(zoomIn);
    zin.setToolTipText("Zoom In");
    zin.setActionCommand("zoomin");
    zin.addActionListener(this);    
    buttonPanel.add(zin);
    
    scale = 1;
    scaleLab = new JLabel("Scale: "+(int) (scale*100)+"%");
    buttonPanel.add(scaleLab);
    
    JLabel dateLab = new JLabel("Raw EXIF Date ("+sdate+")");
    buttonPanel.add(dateLab);

    buttonPanel.setMaximumSize(new Dimension(480, 50));

    return buttonPanel;
  }

  public void actionPerformed(ActionEvent e) {
    // Zooming in is refused once scale exceeds 8, and zooming out once it drops below 0.1. From 1,
    // twelve zoom-ins reach about 8.92 (891%) and the next is refused; zooming out stops at about
    // 0.093 (9%).
    if (e.getActionCommand()=="zoomin"){
      if (scale > 8) return;
      scale *=1.2;
      zoomed(null);
    }
    if (e.getActionCommand()=="zoomout"){
      if (scale < 0.1) return;
      scale /=1.2;
      zoomed(null);
    }
  }

  /**
   * Takes a point in panel coordinates, or null for the centre of the visible area. It records the
   * point's offset inside the viewport, applies the scale, multiplies the point by the ratio of
   * new to old preferred width, then scrolls so the moved point keeps its offset.
   */
  public void zoomed(Point mouse){
    System.out.println(mouse);
    if (mouse == null){
      Dimension extent = scroll.getViewport().getExtentSize();
      Point view = scroll.getViewport().getViewPosition();
      mouse = new Point(view.x + (int) (extent.getWidth()/2), view.y + (int) (extent.getHeight()/2));
    }

    Point vp = scroll.getViewport().getViewPosition();
    Point edge = new Point(mouse.x - vp.x, mouse.y - vp.y);

    Dimension dim = contents.getPreferredSize();
    scaleLab.setText("Scale: "+(int) (scale*100)+"%");
    contents.setScale(scale);
    Dimension dim2 = contents.getPreferredSize();
    scroll.revalidate();

    // Example: going from 1 to 1.2 on a 1000-pixel-wide image, with the view at x 400 and the
    // cursor at x 600, gives edge 200, ratio 1.2, new point 720 and view x 520. Preferred sizes
    // are whole pixels, so the ratio only approximates the scale change.
    double ratio = dim2.getWidth()/dim.getWidth();

    Point mouse2 = new Point((int) (mouse.x * ratio),(int) (mouse.y * ratio));
    System.out.println(mouse2);

    int posx = mouse2.x- edge.x;
    if (posx<0) posx = 0;
    int posy= mouse2.y- edge.y;
    if (posy<0) posy = 0;
    Point pos = new Point(posx, posy);
    System.out.println(pos);
    scroll.getViewport().setViewPosition(pos);
    this.repaint();
  }

  public static void main(String [] args){
    File file = new File(
        "i:/code/oziphototool/distr/testdata/parkphoto1.jpg");
    ImagePreviewFrame pf = new ImagePreviewFrame(file);
    pf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  /**
   * Negative rotation (wheel away from the user) zooms in and positive rotation zooms out; part of
   * a notch (rotation 0) does nothing. The steps and limits are the same as the buttons, but the
   * zoom is centred on the cursor.
   */
  public void mouseWheelMoved(MouseWheelEvent event) {
    if (event.getWheelRotation()<0){
      if (scale > 8) return;
      scale *=1.2;
      zoomed(event.getPoint());
    }
    else if (event.getWheelRotation()>0){
      if (scale < 0.1) return;
      scale /=1.2;
      zoomed(event.getPoint());
    }
  }

  /**
   * Moves the view against the distance the cursor has travelled since the press, so the image
   * follows the cursor. The result is clamped between 0 and the panel size minus the viewport
   * size.
   */
  public void mouseDragged(MouseEvent e) {
    int xdel = e.getX() - down.x;
    int ydel = e.getY() - down.y;

    oldPos = scroll.getViewport().getViewPosition();
    int x = oldPos.x - xdel;
    int y = oldPos.y - ydel;
    int maxx = contents.getWidth() - scroll.getViewport().getWidth();
    int maxy = contents.getHeight() - scroll.getViewport().getHeight();

    if (x <0) x=0;
    if (x > maxx) x = maxx;
    if (y <0) y=0;
    if (y > maxy) y = maxy;
    Point p = new Point(x,y);
    scroll.getViewport().setViewPosition(p);

  }

  public void mouseMoved(MouseEvent e) {}

  public void mouseClicked(MouseEvent e) {}

  /**
   * Keeps a copy of the press point for mouseDragged and shows a hand cursor until the button is
   * released.
   */
  public void mousePressed(MouseEvent e) {
    down = new Point(e.getPoint());
    contents.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public void mouseReleased(MouseEvent e) {
    down = null;
    contents.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

}
