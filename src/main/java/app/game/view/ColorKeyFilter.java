/*
 * Gives pixels of one RGB colour, or of every colour, a chosen alpha, by default zero, which makes
 * them transparent. It reads all pixels into an array, rewrites the alpha of the matching ones,
 * and writes the array into a mutable ARGB_8888 copy. The input bitmap is left unchanged.
 */
package app.game.view;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorKeyFilter implements BitmapFilter {
    
    /**
     * This is a 0xRRGGBB value without alpha, or -1 to match every pixel.
     */
    private int targetColor;
    private int replacementAlpha;
    
    public ColorKeyFilter(int targetColor) {
        this(targetColor, 0);
    }
    
    public ColorKeyFilter(int targetColor, int replacementAlpha) {
        this.targetColor = targetColor;
        this.replacementAlpha = replacementAlpha;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        int maxX = bitmap.getWidth();
        int maxY = bitmap.getHeight();
        int[] pixels = new int[maxX * maxY];

        bitmap.getPixels(pixels, 0, maxX, 0, 0, maxX, maxY);
        
        for (int i = pixels.length - 1; i >= 0; --i) {
            int alpha = Color.alpha(pixels[i]);
            int red = Color.red(pixels[i]);
            int green = Color.green(pixels[i]);
            int blue = Color.blue(pixels[i]);
            // Alpha is left out, so a pixel matches the target whatever its current alpha.
            int rgb = ((red << 16) + (green << 8) + blue);
            
            // Pixels that are already fully transparent are skipped, so a nonzero replacement
            // alpha never makes hidden pixels visible. For example, with target 0xFF0000 and the
            // default alpha, an opaque red pixel becomes alpha 0.
            if (alpha != 0 && (targetColor == -1 || targetColor == rgb)) {
               alpha = replacementAlpha;
            }
            
            pixels[i] = Color.argb(alpha, red, green, blue);                
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, maxX, 0, 0, maxX, maxY);       
        return result;
    }
}
