/*
 * Looks up Android string resources by numeric id or by name. Name lookups turn hyphens into
 * underscores, find the id under the package given to setPackageName, and cache it, including a 0
 * for names not found. Each name is therefore resolved only once, and unknown names return an
 * empty string.
 */
package app.game.view;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

public class StringResolver {

	protected static String packageName;
	
	public static void setPackageName(String pn) {
		packageName = pn;
	}
	protected Resources resources;
	
	private Map<String, Integer> cache;
	
	public StringResolver(Resources resources) {
		this.resources = resources;
		this.cache = new HashMap<String, Integer>();
	}
	
	public String getString(int resourceId) {
		return resources.getString(resourceId);
	}

	public String getStringByName(String resourceName) {
		int resourceId = 0;
		if (cache.containsKey(resourceName)) {
			resourceId = cache.get(resourceName);
			if (resourceId == 0) return "";
			return resources.getString(resourceId);
		}
		// For example, "main-menu" is looked up as main_menu.
		String identifierName = resourceName.replaceAll("-", "_");
		resourceId = resources.getIdentifier(identifierName, "string", packageName);
		cache.put(resourceName, resourceId);
		if (resourceId == 0) return "";
		return resources.getString(resourceId);
	}
}
