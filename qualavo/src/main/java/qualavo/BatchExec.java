package qualavo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs each line of a file as an external command on its own worker thread, waiting for each
 * command in turn.
 */
public class BatchExec extends Thread {
	private static String cmd;
	private static Thread callingThread;
	
	// run process, wait for maximum of batchExecWaitMillis milliseconds or discard
	// if timed out
	public static synchronized void execFile(File commandFile,
			StringReplacer replacer) {
		BufferedReader in;

		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(
					commandFile)));
			// Reading stops at end of file or once the calling thread is interrupted.
			while ((cmd = in.readLine()) != null && !Thread.currentThread().isInterrupted()) {

				// ignore commented lines
				if (cmd.startsWith("#") || Thread.currentThread().isInterrupted()) {
					continue;
				}

				// replace with fields from the coordinates
				if (replacer != null) {
					// escapeQuote is a static switch on StringReplacer, turned on only for this
					// call.
					StringReplacer.escapeQuote = true;
					cmd = replacer.processString(cmd, false);
					StringReplacer.escapeQuote = false;
				}
				
				// run synchronously and wait process should not last longer than required
                callingThread = Thread.currentThread();
				Thread t = new BatchExec();
				t.start();
				
				// The property must hold an integer; a missing or non-numeric value throws
				// NumberFormatException out of this method.
				int batchExecWaitMillis =Integer.parseInt(QualaVoMain.properties.
				                getProperty("batchExecWaitMillis"));
				try {
					// A worker that finishes interrupts this thread, which cuts the sleep short.
					Thread.sleep(batchExecWaitMillis);
					// timed out while the process is still running
					if(t.isAlive() ) {
						// stop calling thread from being interrupted
						callingThread = null;
						// Interrupting the worker makes its waitFor throw, and the worker then
						// destroys the process.
						t.interrupt();
						continue;
					}
					// The worker finished after the sleep and may have interrupted this thread.
					Thread.interrupted();
				} catch(InterruptedException ie) {
					// Throwing InterruptedException has already cleared the interrupt flag, so a
					// normal finish does not end the loop.
					if(callingThread.isInterrupted()) {
						continue;
					}
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
    public void run() {
		Process proc = null;
		try {
			System.out.println("Starting process:>" + cmd);
			// exec(String) splits the command on whitespace and starts it without a shell.
			proc = Runtime.getRuntime().exec(cmd);
			// drain the error stream
			new StreamPrinter(proc.getErrorStream()).start();
			// drain the output stream
			new StreamPrinter(proc.getInputStream()).start();
		} catch (IOException e) {
			System.out.println("IO Exception - process did not start");
		}
		if (proc != null) {
			try {
				int exitCode = proc.waitFor();
				if (exitCode != 0) {
					System.out.println("Process terminated with exit code "
							+ exitCode);
				}
			} catch (InterruptedException e) {
                // timed out - kill the process
				int batchExecWaitMillis = Integer.parseInt(QualaVoMain.properties.getProperty("batchExecWaitMillis"));
				System.out.println("Killing Process as it took longer than " + batchExecWaitMillis + " millisecs:> " + cmd);
				System.out.println("Destroying Process:>" + cmd);
				proc.destroy();
            	return;
            }
		}
    	// finished normally - wake up the owning thread
		if(callingThread != null) {
			callingThread.interrupt();
		}
	}
public static void main(String[] args) {

	execFile(new File("I:/code/oziphototool/distr/inihelp/run.bat"), null);

}
}
