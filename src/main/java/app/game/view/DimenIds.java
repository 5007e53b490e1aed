package app.game.view;

/**
 * Fixed dimension resource ids.
 */
public final class DimenIds {    
    public static final int smallMargin = 2131165271;
    public static final int largeMargin = 2131165272;
}
