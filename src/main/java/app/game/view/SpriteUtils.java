/*
 * Builds new sprites from existing ones in three ways: by running a BitmapFilter over the bitmap,
 * by swapping listed colours, or by mirroring. Each result wraps a newly made bitmap and has no
 * name, so releaseIfUncached never drops it. Filtered results keep the source's display size from
 * getWidth and getHeight; flipped ones do not.
 */
package app.game.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class SpriteUtils {
    
    public static Sprite getChangedImage(Sprite src, ArgbColor[] filterFrom, 
        ArgbColor[] filterTo, ArgbColor[] protectedColors) {
        
        // Returns null when either list is missing or their lengths differ. protectedColors must
        // not be null.
        if (filterFrom == null || filterTo == null || filterFrom.length != filterTo.length) {
            System.out.println("Error: SKMImageFuncs.getChangedImage(): invalid arguments.");
            return null;
        }

        // replace any target color that matches a protected color
        // by shifting its red value to a similar shade.

        for (int i = filterTo.length - 1; i >= 0; --i) {
            // A target equal to a protected colour is nudged by one step of red: 100 becomes 101,
            // and 255 becomes 254. Only the first match counts, the nudged colour is not checked
            // again, and the caller's filterTo array is changed in place.
            for (int j = protectedColors.length - 1; j >= 0; --j) {
                if (filterTo[i].equals(protectedColors[j])) {
                    int red = filterTo[i].getRed() != 255 ? filterTo[i].getRed() + 1 : 254;
                    filterTo[i] = new ArgbColor(red, filterTo[i].getGreen(), filterTo[i].getBlue());
                    break;
                }
            }
        }

        int[] fromColors = new int[filterFrom.length];
        int[] toColors = new int[filterTo.length];
        for (int i = filterFrom.length - 1; i >= 0; --i) {
            // Colours are passed to ColorReplaceFilter as getRgb values, paired by index.
            fromColors[i] = filterFrom[i].getRgb();
            toColors[i] = filterTo[i].getRgb();
        }
        return applyFilter(src, new ColorReplaceFilter(fromColors, toColors));
    }
    
    public static Sprite[] getChangedImages(Sprite[] sourceImages, ArgbColor[] filterFrom,
            ArgbColor[] filterTo, ArgbColor[] protectedColors) {

        // If the lists are invalid, every entry is null; nothing is thrown.
        Sprite[] newImages = new Sprite[sourceImages.length];
        for (int i = sourceImages.length - 1; i >= 0; --i) {
            newImages[i] = getChangedImage(sourceImages[i], filterFrom, filterTo, protectedColors);
        }
        return newImages;
    }
    
    public static Sprite applyFilter(Sprite src, BitmapFilter filter) {
        Bitmap bitmap = filter.apply(src.getBitmap());
        Sprite retval = new Sprite(bitmap);
        // The source's display size carries over, so a setSize override survives even though the
        // bitmap is new.
        retval.setSize(src.getWidth(), src.getHeight());
        return retval;        
    }
    
    public static Sprite[] applyFilterAll(Sprite[] src, BitmapFilter filter) {
        Sprite[] retval = new Sprite[src.length];
        for (int i = 0; i < src.length; ++i) {
            Bitmap bitmap = filter.apply(src[i].getBitmap());
            retval[i] = new Sprite(bitmap);
            retval[i].setSize(src[i].getWidth(), src[i].getHeight());
        }
        return retval;        
    }    
    
    
    public static Sprite flip(Sprite src, int flip) {
        Matrix matrix = new Matrix();
        // A value of 0 mirrors left to right and 1 mirrors top to bottom; any other value makes an
        // unflipped copy.
        if (flip == 0) {   
            matrix.preScale(-1.0f, 1.0f);
        } else
        if (flip == 1) {
            matrix.preScale(1, -1);
        }
        
        // Crops by the display size, which must fit inside the bitmap. The new sprite has no size
        // override.
        Bitmap flippedBitmap = Bitmap.createBitmap(src.getBitmap(), 0, 0, 
            src.getWidth(), src.getHeight(), matrix, false);

        return new Sprite(flippedBitmap);
    }    
}
