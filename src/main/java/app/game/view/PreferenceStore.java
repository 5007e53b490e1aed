/*
 * Stores keyed values in a private SharedPreferences file named after an id plus "_pref". Getters
 * read it directly. Every put shares one lazily opened editor, and the edits become visible and
 * are saved only when commit() runs.
 */
package app.game.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferenceStore {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	public PreferenceStore(Context context, String id){
		// "scores" becomes the file "scores_pref", in private mode, so only this app can read it.
		prefs = context.getSharedPreferences(id + "_pref", Context.MODE_PRIVATE);
	}

	public String getAnyValue(String id){
		// Returns any stored type as text, such as "42" or "true", or null if the key is absent.
		Object value = prefs.getAll().get(id);
		return value != null ? value.toString() : null;
	}
	
	public String getString(String id, String defaultValue){
		return prefs.getString(id, defaultValue);
	}

	public boolean getBoolean(String id, boolean defaultValue){
		return prefs.getBoolean(id, defaultValue);
	}

	public int getInt(String id, int defaultValue){
		return prefs.getInt(id, defaultValue);
	}
	
	public String[] getKeys(String startsWith){
		Map<String, ?> items = prefs.getAll();
		List<String> keys = new ArrayList<String>();
		Set<String> names = items.keySet();
		Iterator<String> iterator = names.iterator();
		while (iterator.hasNext()){
			String key = iterator.next();
			// A null or empty prefix returns every key; the order is whatever the map's iteration
			// gives.
			if (startsWith == null || startsWith.equals("") || key.startsWith(startsWith)){
				keys.add(key);
			}
		}
		int length = keys.size();
		String[] result = new String[length];
		for (int i = 0; i < length; i++){
			result[i] = keys.get(i);
		}
		return result;
	}
	
	public long getLong(String id, long defaultValue){
		return prefs.getLong(id, defaultValue);
	}
	
	/**
	 * Waits until the file has been read.
	 */
	public void load(){
		prefs.getAll();
	}

	/**
	 * Always true, since the underlying preferences need no separate readiness step here.
	 */
	public boolean isReady(){
		return true;
	}
	
	public void close(){
	}
	
	public void commit(){
		// Writes synchronously, then drops the editor so the next put opens a fresh one; without
		// puts it does nothing.
		if (editor != null){
			editor.commit();
			editor = null;
		}
	}

	public void putInt(String id, int value){
		// Every put shares one editor, so several values are saved together by one commit.
		if (editor == null){
			editor = prefs.edit();
		}
		editor.putInt(id, value);
	}

	public void putLong(String id, long value){
		if (editor == null){
			editor = prefs.edit();
		}
		editor.putLong(id, value);
	}
	
	public void putString(String id, String value){
		if (editor == null){
			editor = prefs.edit();
		}
		editor.putString(id, value);
	}

	public void putBoolean(String id, boolean value){
		if (editor == null){
			editor = prefs.edit();
		}
		editor.putBoolean(id, value);
	}
}
