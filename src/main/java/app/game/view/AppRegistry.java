package app.game.view;

import app.game.entity.GameScene;
import d.a.a.b.c.screen.widget.ScreenStack;

/**
 * Static registry of the app's shared services. Each getter returns null until its setter has been
 * called.
 */
public class AppRegistry {
    
    private static SoundPlayer renderer;
    private static GameScene appHost;
    private static RandomHelper config;
    private static PreferenceStore tracker;
    private static BillingManager settings;
    private static BgmPlayer audio;
    private static StringResolver primaryNav;
    private static StringResolver secondaryNav;
    private static ScreenStack localizer;
    private static CanvasPainter painter;
    /**
     * A synchronized map from an int key to its list of actions.
     */
    private static SyncMap<Integer, SyncList<Action2>> timers = new SyncMap<Integer, SyncList<Action2>>();
    
    public static BgmPlayer getAudio() {
        return audio;
    }
    
    public static ScreenStack getLocalizer() {
        return localizer;
    }
    
    public static CanvasPainter getPainter() {
        return painter;
    }

    public static StringResolver getPrimaryNav() {
        return primaryNav;
    }
    
    public static StringResolver getSecondaryNav() {
        return secondaryNav;
    }

    public static GameScene getAppHost() {
        return appHost;
    }
    
    public static RandomHelper getConfig() {
        return config;
    }
    
    public static PreferenceStore getTracker() {
        return tracker;
    }
    
    public static BillingManager getSettings() {
        return settings;
    }

    public static SoundPlayer getRenderer () {
        return renderer;
    }
    
    public static void setAudio (BgmPlayer raw) {
        AppRegistry.audio = raw;
    }
    
    public static void setLocalizer (ScreenStack raw) {
        AppRegistry.localizer = raw;
    }

    public static void setRenderer (SoundPlayer raw) {
        AppRegistry.renderer = raw;
    }
    
    public static void setPrimaryNav(StringResolver raw) {
        AppRegistry.primaryNav = raw;
    }

    public static void setSecondaryNav(StringResolver raw) {
        AppRegistry.secondaryNav = raw;
    }
    
    public static void setAppHost(GameScene raw) {
        AppRegistry.appHost = raw;
    }

    /**
     * This method leaves the stored config unchanged.
     */
    public static void resetConfig (RandomHelper raw) {
        
    }

    public static void setConfig (RandomHelper raw) {
        AppRegistry.config = raw;
    }    

    public static void setTracker(PreferenceStore tracker) {
        AppRegistry.tracker = tracker;
    }
    
    public static void setSettings(BillingManager raw) {
        AppRegistry.settings = raw;        
    }

    public static void setPainter (CanvasPainter raw) {
        AppRegistry.painter = raw;
    }
    
}
