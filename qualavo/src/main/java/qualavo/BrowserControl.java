package qualavo;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens a web address or a file with the system's browser or viewer.
 */
public class BrowserControl
{
	/**
	 * Opens an address such as "http://..." or "file://...", or a file path. When neither
	 * java.awt.Desktop nor xdg-open can open it, a message is printed.
	 */
	public static void displayURL(String url)
	{
		try
		{
			if (Desktop.isDesktopSupported())
			{
				Desktop d = Desktop.getDesktop();
				// The scheme must be at least two characters, so a drive path like "C:/x" is
				// opened as a file, not browsed.
				if (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:/.*") && d.isSupported(Desktop.Action.BROWSE))
				{
					// URI rejects raw spaces, so they are encoded first.
					d.browse(new URI(url.replace(" ", "%20")));
					return;
				}
				if (!url.contains("://") && d.isSupported(Desktop.Action.OPEN))
				{
					d.open(new File(url));
					return;
				}
			}
		}
		catch (Exception e)
		{
			// try xdg-open below
		}
		try
		{
			new ProcessBuilder("xdg-open", url).start();
		}
		catch (Exception e)
		{
			System.out.println("Could not open " + url + ": no browser or viewer found");
		}
	}
}
