package qualavo;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

/**
 * A PrintStream that appends everything printed to it to a text area, the output pane.
 */
public class TextAreaOutputStream extends PrintStream
{
	public TextAreaOutputStream(final JTextArea textArea)
	{
		// true turns on auto-flush, so each println reaches the text area at once.
		super(new OutputStream()
		{
			public void write(int b)
			{
				// A single byte goes through the array path and becomes its own append.
				write(new byte[]{(byte) b}, 0, 1);
			}

			public void write(byte[] b, int off, int len)
			{
				// appended on the event thread, in the order printed: a printing thread that is
				// interrupted (a cancelled generation) then never waits for the text area's lock
				String s = new String(b, off, len);
				SwingUtilities.invokeLater(() -> textArea.append(s));
			}
		}, true);
		// keeps the newest output in view, whichever thread prints
		((DefaultCaret) textArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}
}
