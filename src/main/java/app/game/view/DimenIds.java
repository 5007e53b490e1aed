package app.game.view;

/**
 * Fixed drawable resource ids.
 */
public final class DimenIds {    
    public static final int spinnerFrameStyle = 2131165271;
    public static final int frameStyle = 2131165272;
}
