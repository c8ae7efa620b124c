/*
 * Prints the MIME types that the installed ImageIO readers and writers support, as two lists on
 * standard output.
 */
package qualavo;

import java.util.Arrays;

import javax.imageio.ImageIO;

public class GetFormats {
    public static void main(String[] args) {
        String[] readerTypes = ImageIO.getReaderMIMETypes();
        String[] writerTypes = ImageIO.getWriterMIMETypes();
        System.out.println("Readers: " + Arrays.asList(readerTypes));
        System.out.println("Writers: " + Arrays.asList(writerTypes));
    }
}
