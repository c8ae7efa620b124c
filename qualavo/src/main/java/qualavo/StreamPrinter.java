/*
 * Runs as a thread that copies each line of a stream to standard output behind a ">" prefix until
 * the stream ends; a read error prints its trace and ends the thread.
 */
package qualavo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Prints the lines of a process's output stream until it ends.
 */
public class StreamPrinter extends Thread {
	private InputStream in;

	public StreamPrinter(InputStream in) {
		this.in = in;
	}

	public void run() {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = r.readLine()) != null) {
				System.out.println(">" + line);
			}
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
