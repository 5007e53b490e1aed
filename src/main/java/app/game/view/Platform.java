package app.game.view;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * What kind of device the game runs on.
 */
public final class Platform {

    public static boolean isTv() {
        // Reads the system configuration, so no Context is needed; only the type bits of uiMode
        // are compared.
        return (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Always false: this build runs on Android.
     */
    public static boolean isDesktop() {
        return false;
    }

    /**
     * The full (desktop) edition; the Android edition is not it.
     */
    public static boolean isFullVersion() {
        // Follows isDesktop, so this is false as well.
        return isDesktop();
    }
}
