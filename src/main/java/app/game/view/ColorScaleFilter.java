/*
 * Filters a bitmap by multiplying each pixel's red, green and blue by fixed factors. Alpha is left
 * as it was, and the result is written into a new mutable ARGB_8888 copy.
 */
package app.game.view;

import android.graphics.Bitmap;
import android.graphics.Color;

// Scales bitmap colors.
public class ColorScaleFilter implements BitmapFilter {
	
	private final double redScale;
	private final double greenScale;
	private final double blueScale;
	
	public ColorScaleFilter(){
		this(0.7);
	}
	
	public ColorScaleFilter(double scale){
		this(scale, scale, scale);
	}
	
	/**
	 * Negative factors are raised to 0, so a channel can be blanked but never turned negative.
	 */
	public ColorScaleFilter(double redScale, double greenScale, double blueScale){
		if (greenScale < 0) greenScale = 0;
		if (blueScale < 0) blueScale = 0;
		if (redScale < 0) redScale = 0;
		this.redScale = redScale;
		this.greenScale = greenScale;
		this.blueScale = blueScale;
	}

	@Override
	public Bitmap apply(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = pixels.length - 1; i >= 0; i--){
			int a = Color.alpha(pixels[i]);
			int r = Color.red(pixels[i]);
			int g = Color.green(pixels[i]);
			int b = Color.blue(pixels[i]);
			// Casting truncates: with factor 0.7, red 200 becomes 140. Factors above 1 brighten,
			// and the clamp below caps the result, so 1.5 × 200 = 300 becomes 255.
			r = (int)(redScale * r);
			g = (int)(greenScale * g);
			b = (int)(blueScale * b);
			if (255 < r) r = 255;
			if (255 < g) g = 255;
			if (255 < b) b = 255;
			pixels[i] = Color.argb(a, r, g, b);
		}
		// The filtered pixels go into a copy, so the caller's bitmap is never changed.
		Bitmap modified = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		modified.setPixels(pixels, 0, width, 0, 0, width, height);
		return modified;
	}

}
