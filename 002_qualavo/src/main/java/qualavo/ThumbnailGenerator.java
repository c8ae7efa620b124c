package qualavo;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Makes images scaled to fit a square of a given size.
 */
public class ThumbnailGenerator {

	/**
	 * Scales the image so its longer side is size pixels, keeping its image type.
	 */
	public static BufferedImage generateThumbnail(BufferedImage input, int size) {
		int sx = input.getWidth();
		int sy = input.getHeight();
		double scale = Math.min(size / (double) sx, size / (double) sy);
		int type = input.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : input.getType();
		BufferedImage output = new BufferedImage((int) (sx * scale), (int) (sy * scale), type);
		Graphics2D g2 = (Graphics2D) output.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(input, 0, 0, output.getWidth(), output.getHeight(), null);
		g2.dispose();
		return output;
	}

	/**
	 * Reads an image file, writes its thumbnail as a JPEG and returns the thumbnail.
	 */
	public static BufferedImage generateThumbnail(File input, File output, int size) throws IOException {
		BufferedImage thumb = generateThumbnail(ImageIO.read(input), size);
		ImageIO.write(thumb, "jpg", output);
		return thumb;
	}
}
