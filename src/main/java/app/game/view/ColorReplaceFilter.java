/*
 * Returns a mutable ARGB_8888 copy of a bitmap in which each pixel equal to an entry of a
 * from-color list is replaced by the entry at the same index of a to-color list.
 */
package app.game.view;

import android.graphics.Bitmap;

/**
 * Filter replacing all occurrences of a color with another.
 */
public class ColorReplaceFilter implements BitmapFilter {

    private int fromColor;
    private int toColor;
    private int[] fromColors;
    private int[] toColors;

    /**
     * Ctor.
     * @param fc - from these colors.
     * @param tc - to these colors.
     */
    public ColorReplaceFilter(final int[] fc, final int[] tc) {
        this.fromColors = fc;
        this.toColors = tc;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Pixels are read row by row with stride w, so the array index is y * w + x.
        int pixels[] = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);        
        if (fromColors == null) {
            for (int i = pixels.length - 1; i >= 0; --i)
                if (pixels[i] == fromColor)
                    pixels[i] = toColor;
        } else {
            for (int i = pixels.length - 1; i >= 0; --i)
                for (int j = fromColors.length - 1; j >= 0; --j)
                    if (pixels[i] == fromColors[j]) {
                        pixels[i] = toColors[j];
                        break;
                    }
        }
		
        // The copy is mutable so that setPixels can write into it, and the source bitmap is left
        // unchanged.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true); 
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

}
