/*
 * A thin wrapper over a synchronized ArrayList. Each single call is atomic, but a sequence of
 * calls, such as size followed by get, is not.
 */
package app.game.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SyncList<T> {
    
    private List<T> list = Collections.synchronizedList(new ArrayList<T>());    
    
    public void insert(int index, final T el) {
        list.add(index, el);
    }
    
    public void add(final T el) {
        list.add(el);
    }

    public void clear() {
        list.clear();
        
    }

    public boolean contains(final T el) {
        return list.contains(el);
    }

    /**
     * Returns null rather than throwing for a bad index. It also returns null when the stored
     * element itself is null.
     */
    public T get(int index) {
        try {
            return list.get(index);
        }
        catch (Exception e) {
            return null;
        }
        
    }

    public int indexOf(final T el) {
        return list.indexOf(el);
    }

    public T remove(T el) {
        // Removes the first equal element and returns it, or returns null when there was none.
        return list.remove(el) ? el : null;
    }

    public T removeAt(int i) {
        // Unlike get, this throws when the index is out of range.
        return list.remove(i);
    }

    public int size() {
        return list.size();
    }

}
