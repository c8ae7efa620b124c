package qualavo;

import java.io.IOException;
import java.io.OutputStream;

/** A outputstream implementation that does nothing
 *
 */
public class NullOutputStream extends OutputStream {

	/** (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		// Do nothing

	}

}
