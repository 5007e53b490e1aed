/*
 * Holds the app's shared services in static fields: sound and music players, the host scene,
 * string tables, preferences, a screen stack, the canvas painter and others. Each getter returns
 * whatever its setter last stored, or null if it was never set. Setup code must therefore call the
 * setters before other classes ask for a service; the widgets, alerts and sprites in this package
 * read the host and string tables as soon as they are built or shown.
 */
package app.game.view;

import app.game.entity.GameScene;
import d.a.a.b.c.screen.widget.ScreenStack;

public class AppRegistry {
    
    private static SoundPlayer soundPlayer;
    private static GameScene appHost;
    private static RandomHelper config;
    private static PreferenceStore preferences;
    private static BillingManager settings;
    private static BgmPlayer bgmPlayer;
    private static StringResolver primaryStrings;
    private static StringResolver secondaryStrings;
    private static ScreenStack screenStack;
    private static CanvasPainter painter;
    /**
     * This is the only field given a value when the class loads; the rest stay null until their
     * setters run. Each integer key maps to a SyncList of Action.
     */
    private static SyncMap<Integer, SyncList<Action>> timers = new SyncMap<Integer, SyncList<Action>>();
    
    public static BgmPlayer getBgmPlayer() {
        return bgmPlayer;
    }
    
    public static ScreenStack getScreenStack() {
        return screenStack;
    }
    
    public static CanvasPainter getPainter() {
        return painter;
    }

    public static StringResolver getPrimaryStrings() {
        return primaryStrings;
    }
    
    /**
     * AlertMessage reads its OK label from this table.
     */
    public static StringResolver getSecondaryStrings() {
        return secondaryStrings;
    }

    /**
     * Every UI-thread post in this package and every sprite lookup by name goes through the host's
     * Activity. It must be set before any of them runs.
     */
    public static GameScene getAppHost() {
        return appHost;
    }
    
    public static RandomHelper getConfig() {
        return config;
    }
    
    public static PreferenceStore getPreferences() {
        return preferences;
    }
    
    /**
     * The field is named settings and typed BillingManager; this getter and setSettings are its
     * only accessors.
     */
    public static BillingManager getSettings() {
        return settings;
    }

    public static SoundPlayer getSoundPlayer () {
        return soundPlayer;
    }
    
    public static void setBgmPlayer (BgmPlayer bgmPlayer) {
        AppRegistry.bgmPlayer = bgmPlayer;
    }
    
    public static void setScreenStack (ScreenStack screenStack) {
        AppRegistry.screenStack = screenStack;
    }

    public static void setSoundPlayer (SoundPlayer soundPlayer) {
        AppRegistry.soundPlayer = soundPlayer;
    }
    
    public static void setPrimaryStrings(StringResolver primaryStrings) {
        AppRegistry.primaryStrings = primaryStrings;
    }

    public static void setSecondaryStrings(StringResolver secondaryStrings) {
        AppRegistry.secondaryStrings = secondaryStrings;
    }
    
    public static void setAppHost(GameScene appHost) {
        AppRegistry.appHost = appHost;
    }

    public static void resetConfig (RandomHelper raw) {
        
    }

    /**
     * This stores the RandomHelper that getConfig returns.
     */
    public static void setConfig (RandomHelper raw) {
        AppRegistry.config = raw;
    }    

    public static void setPreferences(PreferenceStore preferences) {
        AppRegistry.preferences = preferences;
    }
    
    public static void setSettings(BillingManager raw) {
        AppRegistry.settings = raw;        
    }

    public static void setPainter (CanvasPainter painter) {
        AppRegistry.painter = painter;
    }
    
}
