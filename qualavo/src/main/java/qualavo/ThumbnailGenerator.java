package qualavo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Makes images scaled to fit a square of a given size.
 */
public class ThumbnailGenerator {

	/**
	 * Scales the image so its longer side is size pixels, as the browser's thumbnails are.
	 */
	public static BufferedImage generateThumbnail(BufferedImage input, int size) {
		// Delegating keeps both makers at the same scale: 4000x3000 at size 100 becomes 100x75.
		return ImageReaderQueue.generateThumbnail(input, size);
	}

	/**
	 * Reads an image file, writes its thumbnail as a JPEG and returns the thumbnail.
	 */
	public static BufferedImage generateThumbnail(File input, File output, int size) throws IOException {
		// ImageIO.read returns null when no installed reader handles the file.
		BufferedImage thumb = generateThumbnail(ImageIO.read(input), size);
		// The thumbnail is written as JPEG whatever the name of the output file.
		ImageIO.write(thumb, "jpg", output);
		return thumb;
	}
}
