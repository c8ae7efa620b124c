package qualavo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu where the platform's popup trigger (usually the right button) happens.
 */
public class PopupListener extends MouseAdapter
{
	private JPopupMenu popup;

	public PopupListener(JPopupMenu popup)
	{
		this.popup = popup;
	}

	public void mousePressed(MouseEvent e)
	{
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		showPopup(e);
	}

	/**
	 * Called on both press and release because platforms differ in which of the two events reports
	 * the popup trigger.
	 */
	private void showPopup(MouseEvent e)
	{
		if (e.isPopupTrigger())
			popup.show(e.getComponent(), e.getX(), e.getY());
	}
}
