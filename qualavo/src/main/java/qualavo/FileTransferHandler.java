/*
 * Handles drops of files onto a file list. When the drop carries a Java file list, each file goes
 * in drop order to QualaVoTool.addFile with the method name given at construction, and the list is
 * refreshed after every drop that gets past the type check. Drags that only pass over the list are
 * ignored.
 */
package qualavo;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

/**
 * Drop target listener of a file list: dropped files go to QualaVoTool.addFile with the given
 * method name ("addImageFile", "addTrackFile" or "addOtherFile"), then the list is refreshed.
 */
public class FileTransferHandler implements DropTargetListener
{
	private FileList list;
	private QualaVoTool tool;
	private String method;

	public FileTransferHandler(FileList list, QualaVoTool tool, String method)
	{
		this.list = list;
		this.tool = tool;
		this.method = method;
	}

	public void drop(DropTargetDropEvent e)
	{
		// Anything that is not a file list, such as dragged text, is refused before any file is
		// handled.
		if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			e.rejectDrop();
			return;
		}
		e.acceptDrop(DnDConstants.ACTION_COPY);
		try
		{
			List files = (List) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			for (int i = 0; i < files.size(); i++)
				tool.addFile((File) files.get(i), method);
			e.dropComplete(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			e.dropComplete(false);
		}
		// Runs after a failed transfer too, so files added before the failure still show.
		list.updateListData();
	}

	public void dragEnter(DropTargetDragEvent e) {}

	public void dragOver(DropTargetDragEvent e) {}

	public void dropActionChanged(DropTargetDragEvent e) {}

	public void dragExit(DropTargetEvent e) {}
}
