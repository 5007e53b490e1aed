/*
 * Enumerates fixed-size subsets of an item array, using a BitSet whose set bits mark the indices
 * in the current subset. Each collect() fills a shared buffer with the chosen items and then
 * advances the bits to the next subset. Once the last subset has been returned, a bit at position
 * items.length is set, and isComplete reports that.
 */
package app.game.view;

import java.util.BitSet;

// Steps through selections of the items; each collect() returns the current one and advances.
public class ItemPool<T> {
	
	private T[] items;
	private BitSet present;
	/**
	 * Reused by every collect(), so each call overwrites the previous result.
	 */
	private Object[] buffer;
	private int size;
	
	public ItemPool(T[] items, int size){
		this.items = items;
		// From here on size means items.length; the constructor parameter only sets the buffer
		// length and the number of starting bits.
		this.size = items.length;
		buffer = new Object[size];
		present = new BitSet(this.size + 1);
		for (int i = 0; i < size; i++){
			present.set(i);
		}
	}
	
	private int firstSet(BitSet present){
		for (int i = 0; i <= size; i++){
			if (present.get(i)) return i;
		}
		return -1;
	}
	
	/**
	 * Clears the run of set bits from offset, sets the bit just past it, and returns the run
	 * length.
	 */
	private int clearRun(BitSet present, int offset){
		int count = 0;
		while (present.get(offset)){
			present.clear(offset++);
			count++;
		}
		present.set(offset);
		return count;
	}
	
	public boolean isComplete(){
		// True while the bit at position items.length is still clear.
		return !present.get(size);
	}
	
	public Object[] collect(){
		int index = 0;
		for (int i = 0; i <= size; i++){
			if (present.get(i)) buffer[index++] = items[i];
		}
		// Moves the lowest run one step up and puts all but one of its bits back at the bottom.
		// For 4 items taken 2 at a time, the order is {0,1}, {0,2}, {1,2}, {0,3}, {1,3}, {2,3};
		// after that, bit 4 is set.
		int count = clearRun(present, firstSet(present));
		for (int i = 0; i < count - 1; i++) present.set(i);
		return buffer;
	}
}
