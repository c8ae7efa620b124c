/*
 * Shows a borderless window painted with a splash image, the build version and the registration
 * state. The window also holds either an OK button or a progress bar, plus a web link button. In
 * progress mode the tool constructor starts a background thread that builds the main QualaVoGUI
 * and its three sub-GUIs. That thread moves the bar in stages while a SplashTicker advances it
 * between stages, then shows the main window and disposes the splash. The shared progMax caps how
 * far ticks may push the bar.
 */
package qualavo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.UIManager;

/** A splash panel showing version and registration information
 * 
 */
public class SplashPanel extends JPanel implements ActionListener,MouseListener,Runnable {

    private BufferedImage img;

    private JButton button, web;

    private JWindow window;

    private JFrame frame;

    private QualaVoTool tool;
    
    private String message;
    
    private JProgressBar progress;
    
    private int progMax;
    
    /** Version text, built from the build.number resource.
     */
    public static String version="Version";
    static{
        // Builds the version text from build.version and build.number; values 1.2 and 34 give
        // "Version 1.2 build 34". If the resource is missing or cannot be read, or its number is
        // missing or not numeric, the text becomes "Version - not known".
        Properties p=new Properties();
        try (InputStream in = QualaVoTool.class.getResourceAsStream("build.number")) {
            p.load(in);
            int i = Integer.parseInt(p.getProperty("build.number"));
            version += " "+p.getProperty("build.version")+" build "+i;
        } catch (IOException | RuntimeException e) {
            version="Version - not known";
        } 
    }

    public SplashPanel(File imgFile,boolean progressOnly) {
        super();
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        try {
            img = ImageIO.read(imgFile);
        } catch (Exception e) {
            // If the image cannot be read, a blank 639 by 297 image keeps the panel size and the
            // text positions usable.
            img = new BufferedImage(639, 297, BufferedImage.TYPE_INT_RGB);
        }
        // The panel size follows the image, so the fixed text positions in paintComponent need an
        // image about 280 pixels high or more.
        setPreferredSize(new Dimension(img.getWidth(), img.getHeight()));
        setBorder(BorderFactory.createLineBorder(Color.black));
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        
        // Only one of progress and button is created, so the other stays null for the life of the
        // panel.
        if(progressOnly){
            progress=new JProgressBar(0,100);
            progress.setAlignmentX(Component.CENTER_ALIGNMENT);
            progress.setBorder(BorderFactory.createLineBorder(Color.black));
            progress.setPreferredSize(new Dimension(200,15));
            progress.setMaximumSize(new Dimension(200,15));
            progress.setMinimumSize(new Dimension(200,15));
        }else{
            
        button = new JButton("OK");
        button.addActionListener(this);
        button.setActionCommand("SplashOK");
        button.setPreferredSize(new Dimension(50, 20));
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.setToolTipText("Wait for GUI's to load");
        }

        web = new JButton("http://www.photo-tool.example");
        web.setPreferredSize(new Dimension(250, 25));
        web.setMaximumSize(new Dimension(250,25));
        web.setMinimumSize(new Dimension(250,25));
        web.addActionListener(this);
        web.setActionCommand("Web");
        web.setAlignmentX(Component.CENTER_ALIGNMENT);
        web.setOpaque(false);
        web.setForeground(Color.blue);
        web.addMouseListener(this);
        web.setFocusPainted(false);

        add(Box.createRigidArea(new Dimension(5,5)));
        if(progressOnly)add(progress);
        else add(button);
        add(Box.createVerticalGlue());
        add(web);

        // The constructor also shows the window, so callers get a visible splash as soon as it
        // returns.
        window = new JWindow();
        window.setContentPane(this);
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }
    
    /**
     * Moves the bar up to the previous cap, then raises the cap for ticking; in run,
     * setProgMax(70) sets the bar to 50 and lets ticks reach 70.
     */
    public void setProgMax(int i){
        progress.setValue(progMax);
        progMax=i;
    }
    
    public int getProgress(){
        return progress.getValue();
    }
    
    /**
     * Ticks are added only while the bar is below the cap, so with steps of 2 from even values the
     * bar stops exactly on an even cap: 48 becomes 50 and then stops.
     */
    public void incrementProgress(int i){
        if(progress.getValue()<progMax)
            progress.setValue(progress.getValue()+i);
    }
    
    /** Shows the splash with a progress bar and builds the GUIs on a
     * background thread.
     */
    public SplashPanel(File imgFile, QualaVoTool tool) {
        // The window is already visible here; the worker thread then builds the GUIs while this
        // constructor returns.
        this(imgFile,true);
        
        this.tool=tool;
        repaint();
        new Thread(this,"Splash Panel Thread").start();
        
    }

   
    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        // The panel is cleared to white first, so any area the image leaves uncovered is still
        // painted.
        g2.setColor(Color.white);
        g2.fillRect(0,0,getWidth(),getHeight());
        g2.drawImage(img, 0, 0, null);
        g2.setColor(Color.blue);
        g2.drawString(version, 17, 280);
        g2.setColor(Color.darkGray);
        g2.drawString("Copyright Pat Sample 2005", 17,200);
        g2.drawString("See Help For Licence Information", 17,220);
        g2.drawString("Distributed with exifedit.exe with permission from http://www.hugsan.com/EXIFUtils",
        17,240);
        // The line at y 260 shows the stored registration name when registered, and a red prompt
        // otherwise.
        if (QualaVoMain.registered)
        g2.drawString("Registered to: "
        				+QualaVoMain.regProperties.getProperty("regname"), 17, 260);
        else{
        	g2.setColor(Color.red);
        	g2.drawString("Please Register", 17, 260);
        }
    }

    public JButton getSplashOK() {
        return button;
    }
    
    public void setMessage(String m){
        message=m;
        repaint();
    }
    public String getMessage(){
        return message;
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Without a tool, OK just closes the splash; with a tool, the window closes only once
        // frame is set, and that frame is shown first.
        if (e.getActionCommand().equalsIgnoreCase("SplashOK")) {
            if(tool==null)window.dispose();

            if (frame != null && tool!=null) {
                frame.setVisible(true);
                window.dispose();
            }
        }
        
        // The link button passes its fixed address to BrowserControl.displayURL.
        if (e.getActionCommand().equalsIgnoreCase("Web")) {
   		  	BrowserControl.displayURL("http://www.photo-tool.example");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent m) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent m) {
        // Only the web button registers this listener, so hovering turns its text green and
        // leaving turns it back to blue.
        if (m.getSource() instanceof JButton)
            web.setForeground(Color.green);

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent m) {
        if (m.getSource() instanceof JButton)
            web.setForeground(Color.blue);

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent m) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent m) {

    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Runs on the splash thread, where each setProgMax call marks a finished stage. The bar
        // jumps to 0, 50, 70 and 90 in turn while the ticker fills in between.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SplashTicker ticker=new SplashTicker(this);
        setProgMax(50);
        QualaVoGUI om=new QualaVoGUI(tool);
        setProgMax(70);
        om.setGenGUI(new GenerateGUI(om));
        setProgMax(90);
        om.setTdGUI(new TimeDeltaGUI(om));
        setProgMax(99);
        om.setPhotoWaypointGUI(new PhotoWaypointGUI());
        // Ticking stops before the main window is shown and the splash disposed, so the ticker
        // loop ends after its current sleep.
        ticker.setTicking(false);
        
        om.setVisible(true);
        window.dispose();
    }

}
