package qualavo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A chooser filter that shows folders and the files with one extension, e.g. "wpt".
 */
public class ExtFileFilter extends FileFilter
{
	private String ext;
	private String description;

	public ExtFileFilter(String ext, String description)
	{
		this.ext = ext;
		this.description = description;
	}

	public boolean accept(File f)
	{
		// Folders always pass so the user can move through them. The extension check ignores case,
		// so "A.WPT" matches "wpt".
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + ext.toLowerCase());
	}

	public String getDescription()
	{
		return description;
	}

	public String getExt()
	{
		return ext;
	}
}
