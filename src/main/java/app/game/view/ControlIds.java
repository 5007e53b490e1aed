package app.game.view;

/**
 * Fixed view id constants.
 */
public final class ControlIds {    
    public final static int primaryControl = 2131558420;
    public final static int secondaryControl = 2131558422;
    public final static int PAUSE = 2131558443;
    public final static int PAUSE_PRESSED = 2131558444;
}
