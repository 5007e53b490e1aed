/*
 * Groups four compile-time integer constants in off/on and normal/pressed pairs, for the check-box
 * and pause states.
 */
package app.game.view;

/**
 * Fixed raw resource ids.
 */
public final class ControlIds {    
    public final static int CHECK_OFF = 2131558420;
    public final static int CHECK_ON = 2131558422;
    public final static int PAUSE = 2131558443;
    public final static int PAUSE_PRESSED = 2131558444;
}
