/*
 * Looks up values by key in two parallel arrays, where the key at index i pairs with the value at
 * index i.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import app.game.view.SyncList;

public class StringTable {
	private String[] keys;
	private String[] values;
	private int baseCode;

	public StringTable(int baseCode, String[] keys, String[] records) {
		this.baseCode = baseCode;
		this.keys = keys == null ? new String[0] : keys;
		// A null records array stays null, and getValue then returns null for every key.
		this.values = records == null ? null : records;
	}

	/**
	 * The index counts only non-system keys, so it can differ from the array position that
	 * getValue uses. With keys {"0001", "311", "321"} and base code 3, "321" gets index 0 even
	 * though it sits at position 2.
	 */
	public int indexOfKey(String key) {
		SyncList<String> keys	= getKeys(true);
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).equals(key)) {
				return i;
			}
		}
		return -1;
	}
	
	public SyncList<String> getKeys(boolean skipSystemRows) {
		SyncList<String> vector = new SyncList<String>();
		for (int i = 0; i < keys.length; i++) {
			// When skipSystemRows is true, "0001" and the base code for baseCode are left out.
			if (!skipSystemRows || !(keys[i].equals("0001") || 
					(ErrorCodes.matchesCode(keys[i], baseCode))))
			{
				vector.add(keys[i]);
			}
		}		
		return vector;
	}

	public String getValue(String name) {
		if (values == null) {
			return null;
		} else {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equals(name)) {
					return values[i];
				}
			}
			return null;
		}
	}

}
