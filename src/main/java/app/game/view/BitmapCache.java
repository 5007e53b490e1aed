/*
 * Loads bitmaps from app resources and cuts sprite sheets into grids of equal cells, keeping both
 * in static maps so repeated requests reuse the same Bitmap objects. init must run first, since it
 * creates the maps and stores the Resources used for every load; before that, cache lookups throw
 * a NullPointerException. Single bitmaps are keyed by their resource id as text, and sheets by a
 * key built from the id, the offset and the cell size. Sprite passes its name to hasCached to
 * decide whether to drop its bitmap, and recycleAll frees everything cached.
 */
package app.game.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BitmapCache { 

    private static Resources resources;
    private static BitmapCache instance;
    private static Map<String, Bitmap> bitmapCache;
    private static Map<String, Bitmap[][]> sheetCache;
    /**
     * Starts true and has no setter, so getBitmap and buildSprites always read from and write to
     * the caches.
     */
    private boolean cacheEnabled = true;
    
    private BitmapCache() {
        
    }        
    
    /**
     * Recycles each non-null single bitmap and each non-null cell of every sheet, then empties
     * both maps. Bitmaps handed out earlier, including those wrapped in Sprites, become unusable
     * afterwards.
     */
    public static void recycleAll() {
                
        for (Iterator<Bitmap> iterator = bitmapCache.values().iterator(); iterator.hasNext();) {
            Bitmap bitmap = iterator.next();
            if (bitmap != null) {
                bitmap.recycle();
            }
        } 
        bitmapCache.clear();
        
        for (Iterator<Bitmap[][]> iterator = sheetCache.values().iterator(); iterator.hasNext();) {
            Bitmap[][] imgSheet = iterator.next();
            if (imgSheet == null) continue;
            for (int i = imgSheet.length - 1; i >= 0; --i) {
                for (int j = imgSheet[i].length - 1; j >= 0; --j) {
                    if (imgSheet[i][j] == null) continue;
                    imgSheet[i][j].recycle();
                }            
            }       
        }
        sheetCache.clear();
        
    }
    
    /**
     * If init has not run, this creates the instance on first call, but the maps and Resources
     * still come only from init.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }
    
    private int resolveResId(String resName) {
        // Drops the last extension, so "hero.png" and "hero" both look up the raw resource named
        // hero; an id of 0 means no such resource.
        if (resName.contains(".")) {
            resName = resName.substring(0, resName.lastIndexOf("."));
        }
        Activity app = AppRegistry.getAppHost().getActivity();
        return app.getResources().getIdentifier(
            resName, "raw", app.getPackageName());                
    }

    /**
     * The new empty maps are made before recycleAll is called, so that call finds nothing; bitmaps
     * held by any earlier maps are not recycled here.
     */
    public static void init(Resources resources) {
        bitmapCache = new HashMap<String, Bitmap>();
        sheetCache = new HashMap<String, Bitmap[][]>();
        recycleAll();        
        BitmapCache.resources = resources;
        instance = new BitmapCache();
    }
    
     public void putSheet(String key, Bitmap[][] bitmaps) {
         sheetCache.put(key, bitmaps);
     }

     public Bitmap[][] getSheet(String key) {
         return sheetCache.get(key);
     }
     
     /**
      * True when the key is in either map. A Sprite's name is either an id as text or a makeKey
      * string, so both kinds of sprite can be checked here.
      */
     public boolean hasCached(String key) {
         return bitmapCache.containsKey(key) || sheetCache.containsKey(key);
     }
     
     /**
      * Example: id 7, offset 0,16 and 32x32 cells give "7_0_16_32_32".
      */
     public String makeKey(int resId, int offsetX, int offsetY, int cellWidth, int cellHeight) {
         return resId + "_" + offsetX + "_" + offsetY + "_" + cellWidth 
             + "_" + cellHeight;
     }
     
     public Bitmap getBitmap(int resId) {
         return loadBitmap(resId, cacheEnabled);
     }

     public Bitmap loadBitmap(int resId, boolean autoCache) {
         if (autoCache && (bitmapCache.containsKey("" + resId))) {
             return bitmapCache.get("" + resId);
         }
         BitmapFactory.Options options = new BitmapFactory.Options();
         // Decodes at the file's own pixel size with no density scaling, so the cell offsets in
         // buildSprites match the image's pixels.
         options.inScaled = false;      
         Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
         // When decodeResource gives null, the raw stream is decoded with the same options
         // instead. The stream is then closed, and a failure to close is ignored.
         if (bitmap == null) {         
             InputStream istream = resources.openRawResource(resId);
             bitmap = BitmapFactory.decodeStream(istream, null, options);
             try {
                 istream.close();
             } catch (IOException e) {
             }
         }
         // A null result is cached too, so later calls return that null without decoding again.
         if (autoCache) {
             bitmapCache.put("" + resId, bitmap);
         }
         return bitmap;
     }

     public final Sprite[][] splitSpritesByName(String resName, int offsetX, int offsetY, 
         int cellWidth, int cellHeight) {
         
         int resId = resolveResId(resName);
         // Returns null instead of a grid when no raw resource has this name.
         if (resId == 0) return null;
         return splitSprites(resId, offsetX, offsetY, cellWidth, cellHeight);              
     }
     
     public final Sprite[][] splitSprites(int resId, int offsetX, int offsetY, 
         int cellWidth, int cellHeight) {
         
         // Passing -1 for columns and rows fits as many whole cells as the image holds, and null
         // makes buildSprites allocate the grid.
         return buildSprites(resId, offsetX, offsetY, cellWidth, cellHeight, -1, -1, null);
     }
     
     public final Sprite[][] buildSprites(int resId, int offsetX, int offsetY, 
         int cellWidth, int cellHeight, int columns, int rows, Sprite[][] sprites) {

         Bitmap[][] bitmaps;     

         // Columns and rows are not part of the key, so a later call with other counts gets the
         // grid cached by the first call.
         String key = makeKey(resId, offsetX, offsetY, cellWidth, cellHeight);
         if (cacheEnabled && hasCached(key)) {
             bitmaps = getSheet(key);
         }
         else {
             // The full image is loaded without caching, since only the cut cells are kept.
             Bitmap bitmap = loadBitmap(resId, false);             
             
             if (columns == -1) {
                 // Counts whole cells across the full width: 100 pixels with 32-pixel cells gives
                 // 100 / 32 = 3 columns. offsetX is not subtracted here.
                 columns = bitmap.getWidth() / cellWidth;
             }
             if (rows == -1) {
                 rows = bitmap.getHeight() / cellHeight;
             }
             bitmaps = new Bitmap[rows][columns];
             for (int i = 0; (i < rows) && (i < bitmaps.length); ++i) {
                 for (int j = 0; (j < columns) && (j < bitmaps[i].length); ++j) {
                     // Cell (i, j) starts at offsetX + j*cellWidth, offsetY + i*cellHeight. With
                     // offset 0,16 and 32x32 cells, cell (1,2) starts at 64,48.
                     bitmaps[i][j] = Bitmap.createBitmap(bitmap, offsetX + j * cellWidth, 
                         offsetY + i * cellHeight, cellWidth, cellHeight);
                 }
             }
             // The full image is recycled only when more than one row or column was cut; for a 1x1
             // grid it is left alone.
             if (1 < rows || 1 < columns) {
                 bitmap.recycle();
             }
             if (cacheEnabled) {
                 putSheet(key, bitmaps);
             }
         }
         
         if (sprites == null) {
             // A new grid takes the width of row 0, so a grid with no rows throws here. A grid
             // passed in is filled to its own size and must not be larger than the cut grid.
             sprites = new Sprite[bitmaps.length][bitmaps[0].length];
         }
         for (int i = 0; i < sprites.length; ++i) {
             for (int j = 0; j < sprites[i].length; ++j) {
                 // Every Sprite shares the cached cell bitmap and is named with the sheet key, so
                 // releaseIfUncached keeps the bitmap while the sheet stays cached.
                 sprites[i][j] = new Sprite(key, bitmaps[i][j]);
             }
         }
         return sprites;    
     }

}
