/*
 * Produces a recolored ARGB_8888 copy of a bitmap. The mode depends on which constructor built the
 * filter: either pixels that exactly match a color pair are swapped, or each pixel is rebuilt with
 * its red, green and blue taken from chosen source channels while its alpha is kept.
 */
package app.game.view;

import android.graphics.Bitmap;

public class ColorMapFilter implements BitmapFilter {
	private int redSource, greenSource, blueSource;
	private int[] fromColors, toColors;
  private final int[] channels = new int[3];
  private final int[] mapped = new int[3];

	public ColorMapFilter(int fromColor, int toColor) {
		fromColors = new int[1];
		toColors = new int[1];
		fromColors[0] = fromColor;
		toColors[0] = toColor;
	}

	/**
	 * Each argument is an index into the extracted channels, 0 red, 1 green, 2 blue; for example
	 * (2, 1, 0) swaps red and blue.
	 */
	public ColorMapFilter(int r, int g, int b) {
		redSource = r;
		greenSource = g;
		blueSource = b;
	}

	// Either swaps the configured color pairs or reorders the RGB channels.
	@Override
	public Bitmap apply(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int p = pixels.length - 1; p >= 0; p--) {
			// Pair mode runs whenever the color arrays exist; the channel constructor leaves both
			// null, which selects channel remapping.
			if (fromColors != null || toColors != null) {
				for (int i = Math.min(fromColors.length, toColors.length) - 1; i >= 0; i--) {
					// The swap works both ways: a pixel equal to either color of a pair becomes
					// the other color, and the first pair matched from the end of the arrays wins.
					if (pixels[p] == fromColors[i]) {
						pixels[p] = toColors[i];
						break;
					} else if (pixels[p] == toColors[i]) {
						pixels[p] = fromColors[i];
						break;
					}
				}
			} else {
        int a = (pixels[p] & 0xff000000) >>> 24;
        channels[0] = (pixels[p] & 0x00ff0000) >>> 16;
        channels[1] = (pixels[p] & 0x0000ff00) >>> 8;
        channels[2] = (pixels[p] & 0x000000ff);
        mapped[0] = channels[redSource];
        mapped[1] = channels[greenSource];
        mapped[2] = channels[blueSource];
        // With sources (2, 1, 0), 0xFF112233 becomes 0xFF332211.
        pixels[p] = (a << 24) + (mapped[0] << 16) + (mapped[1] << 8) + mapped[2];
			}
		}
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
