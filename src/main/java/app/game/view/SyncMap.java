/*
 * Offers a small map API whose keys and values come back as Object arrays, so callers loop over a
 * snapshot rather than the live map.
 */
package app.game.view;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map wrapper with every call synchronized. keys and values lock the map while they copy it.
 */
public class SyncMap<T, U> {
    
    private Map<T, U> map = Collections.synchronizedMap(new HashMap<T, U>());    

    public void clear () {
        map.clear();
    }

    public boolean containsKey (T key) {
        return map.containsKey(key);
    }

    public U get (T key) {
        return map.get(key);
    }

    /**
     * The array is sized and filled under one lock, so no entry can be added in between. The order
     * follows the HashMap and is not fixed.
     */
    public Object[] keys () {
        synchronized (map) {
            Object[] container = new Object[map.size()];
            int i = 0;
            Iterator<?> iterator = map.entrySet().iterator();
            while (iterator.hasNext() && i < container.length) {
                container[i++] = ((Map.Entry<?, ?>)iterator.next()).getKey();
            }
            return container;
        }
    }

    /**
     * For an unchanged map, the values come out in the same order as keys, so index k in both
     * arrays gives one entry.
     */
    public Object[] values () {
        synchronized (map) {
            Object[] container = new Object[map.size()];
            int i = 0;
            Iterator<?> iterator = map.entrySet().iterator();
            while (iterator.hasNext() && i < container.length) {
                container[i++] = ((Map.Entry<?, ?>)iterator.next()).getValue();
            }
            return container;
        }
    }

    public void put (T key, U el) {
        map.put(key, el);
    }

    public U remove (T key) {
        // Returns the old value, or null when the key was absent or mapped to null.
        return map.remove(key);
    }
}
