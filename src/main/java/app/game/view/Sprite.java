/*
 * Wraps a Bitmap together with a name, an alpha and an optional display size, which overrides the
 * bitmap's own size when non-zero. Bitmaps come directly from the caller, or from BitmapCache by
 * resource id or raw resource name. The name links a sprite to the cache: releaseIfUncached drops
 * the bitmap reference only when the name is not a cache key.
 */
package app.game.view;

import android.app.Activity;
import android.graphics.Bitmap;

public class Sprite {
    
    private String name;
    /**
     * Zero means the bitmap's own size is used; setSize stores values here.
     */
    private int overrideWidth;
    private int overrideHeight;
    /**
     * Starts fully opaque at 255; setAlpha stores any int without a range check.
     */
    private int alpha = 255;    
    private Bitmap bitmap;
        
    public static void noOp(String path) {
        
    }
    
    public Sprite(int resId) {
        // The id as text matches the key BitmapCache uses for single bitmaps, so this sprite keeps
        // its bitmap while the bitmap is cached.
        name = "" + resId;
        bitmap = BitmapCache.getInstance().getBitmap(resId);
    }
    
    public Sprite(Bitmap bitmap) {
        // Has no name, so releaseIfUncached never drops this bitmap.
        this.bitmap = bitmap;
    }
    
    public Sprite(String resName) {
        
        if (resName.contains(".")) {
            resName = resName.substring(0, resName.lastIndexOf("."));
        }
        Activity app = AppRegistry.getAppHost().getActivity();
        String packageName = app.getPackageName();
        int resId = app.getResources().getIdentifier(resName, "raw", packageName);
        // A missing resource is logged through the host, and the cache is then still asked for id
        // 0.
        if (resId == 0) {
            AppRegistry.getAppHost().logError(
                new Exception("Error: SKMImage(): cannot find resId of " + resName));            
        }
        name = resName;
        bitmap = BitmapCache.getInstance().getBitmap(resId);
    }
        
    public Sprite(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }
    
    public int getAlpha() {
        return alpha;
    }
    
    public int getBitmapHeight() {
        return bitmap.getHeight();
    }
    
    public int getBitmapWidth() {
        return bitmap.getWidth();
    }
    
    public int getHeight() {
        // A non-zero size from setSize takes priority over the bitmap's height; getWidth works the
        // same way.
        if (overrideHeight != 0) return overrideHeight;
        return bitmap.getHeight();
    }
    
    public Bitmap getBitmap() {
        return bitmap;
    }
    
    public int getWidth() {
        if (overrideWidth != 0) return overrideWidth;
        return bitmap.getWidth();
    }
    
    @Override
    public void finalize() {
        releaseIfUncached();        
    }

    public void releaseIfUncached() {
        // Drops only the reference and does not recycle the bitmap. Sprites without a name, or
        // whose name is still cached, keep their bitmap.
        if (bitmap != null && name != null && !BitmapCache.getInstance().hasCached(name)) {
            bitmap = null;
        }
    }
        
    /**
     * Returns this for chaining; passing 0 on an axis restores the bitmap's own size there.
     */
    public Sprite setSize(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }
    
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
