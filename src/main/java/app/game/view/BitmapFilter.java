/*
 * Turns one bitmap into another; SpriteUtils applies it to a sprite's bitmap.
 */
package app.game.view;

import android.graphics.Bitmap;

public interface BitmapFilter {
    public Bitmap apply(Bitmap bitmap);    
}
