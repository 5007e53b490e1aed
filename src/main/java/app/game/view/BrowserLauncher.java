/*
 * Opens a URL in whatever app handles a VIEW intent for it, started from an Activity. When no app
 * accepts the intent, it shows an error alert instead of throwing.
 */
package app.game.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class BrowserLauncher {
	
	/**
	 * Set through setActivity; open() relies on it, so setActivity must be called first.
	 */
	private static Activity activity;
	
	public static void open(String url){
		BrowserLauncher.openUrl(url, activity);
	}
	
	public static void openUrl(String url, Activity activity){

	    Uri address = Uri.parse(url);
	    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, address);
	    try {
	        activity.startActivity(launchBrowser);
	    }
	    catch (ActivityNotFoundException exc) {
	        String title = AppRegistry.getSecondaryStrings().getStringByName("title_error_no_browser");
	        String message = AppRegistry.getSecondaryStrings().getStringByName("error_no_browser");
	        AlertMessage error = new AlertMessage("alert_no_browser", title, message);
            error.show(true);
	    }
	}
	
	public static void setActivity(Activity activity){
		BrowserLauncher.activity = activity;
	}
}
