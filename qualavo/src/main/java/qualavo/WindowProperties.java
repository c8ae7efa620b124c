package qualavo;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.StringTokenizer;

/**
 * Keeps a window's bounds in QualaVoMain.properties under a key, as "x y width height". The
 * bounds are stored whenever the window is moved or resized, and by storeProperties.
 */
public class WindowProperties
{
	private String key;
	private Window window;
	private int[] bounds;

	public WindowProperties(String key, Window window)
	{
		this.key = key;
		this.window = window;
		String s = QualaVoMain.properties.getProperty(key);
		if (s != null)
		{
			// Four whitespace-separated integers are required. Too few throw
			// NoSuchElementException, text throws NumberFormatException, and extra tokens are
			// ignored.
			StringTokenizer st = new StringTokenizer(s);
			bounds = new int[4];
			for (int i = 0; i < 4; i++)
				bounds[i] = Integer.parseInt(st.nextToken());
		}
		// Storing on every move and resize keeps the property current without a call to
		// storeProperties.
		window.addComponentListener(new ComponentAdapter()
		{
			public void componentMoved(ComponentEvent e)
			{
				storeProperties();
			}

			public void componentResized(ComponentEvent e)
			{
				storeProperties();
			}
		});
	}

	/**
	 * @return true when the key held bounds
	 */
	public boolean hasLoadedProperties()
	{
		return bounds != null;
	}

	/**
	 * Sets the window to the loaded bounds.
	 */
	public void setWindowProperties()
	{
		// Only call this when hasLoadedProperties() is true; otherwise bounds is null.
		window.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * Stores the window's current bounds under the key.
	 */
	public void storeProperties()
	{
		// Written in the same "x y width height" form the constructor parses.
		QualaVoMain.properties.setProperty(key, window.getX() + " " + window.getY() + " "
				+ window.getWidth() + " " + window.getHeight());
	}
}
