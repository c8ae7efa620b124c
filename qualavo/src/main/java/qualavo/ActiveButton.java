/*
 * Gives an icon button a flat look that switches to a raised bevel while the pointer is over it.
 * The button listens to its own mouse events and swaps between the two borders on enter and exit.
 */
package qualavo;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * A button without a visible border that shows a raised border while the mouse is over it
 */


public class ActiveButton extends JButton implements MouseListener
 {
    private Border on;
    private Border off;
    
    public ActiveButton(ImageIcon i)
    {
    	super(i);
        setMargin(new Insets(0,0,0,0));
        addMouseListener(this);
        setFocusPainted(false);
        on = BorderFactory.createRaisedBevelBorder();
        // Two pixels on each side match the bevel border's insets, so swapping borders does not
        // shift the icon.
        off = BorderFactory.createEmptyBorder(2,2,2,2);
        setBorder(off);        
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) { setBorder(on); }
    public void mouseExited(MouseEvent e) { setBorder(off); }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) {}
}
