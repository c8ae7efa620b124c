/*
 * Shows a small progress dialog for work on another thread. The dialog is built in the
 * constructor, but showing it and every later change to bar, note and visibility are queued to the
 * event thread with invokeLater, so a worker can call these methods directly. Cancel only sets a
 * volatile flag and closes the dialog; the worker has to poll isCanceled and stop itself.
 */
package qualavo.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress dialog for work on another thread: shown at once, with a note, a bar and a Cancel
 * button. The worker polls isCanceled().
 */
public class ProgressMonitor1
{
	private JDialog dialog;
	private JLabel noteLabel;
	private JProgressBar bar;
	private volatile boolean canceled = false;

	public ProgressMonitor1(Component parent, String message, String note, int min, int max)
	{
		// The owner is the parent when it is a window, else the parent's window, or none for a
		// null parent.
		Window owner = parent instanceof Window ? (Window) parent
				: (parent == null ? null : SwingUtilities.getWindowAncestor(parent));
		dialog = new JDialog(owner, message);
		noteLabel = new JLabel(note);
		bar = new JProgressBar(min, max);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> {
			canceled = true;
			close();
		});
		JPanel p = new JPanel(new GridLayout(3, 1, 5, 5));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(new JLabel(message));
		p.add(noteLabel);
		p.add(bar);
		dialog.getContentPane().add(p, BorderLayout.CENTER);
		JPanel bp = new JPanel();
		bp.add(cancel);
		dialog.getContentPane().add(bp, BorderLayout.SOUTH);
		dialog.setSize(350, 160);
		dialog.setLocationRelativeTo(parent);
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
	}

	public void setProgress(int value, String note)
	{
		SwingUtilities.invokeLater(() -> {
			bar.setValue(value);
			noteLabel.setText(note);
		});
	}

	public void setNote(String note)
	{
		SwingUtilities.invokeLater(() -> noteLabel.setText(note));
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public void close()
	{
		SwingUtilities.invokeLater(() -> dialog.dispose());
	}
}
