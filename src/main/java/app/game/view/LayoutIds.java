package app.game.view;

/**
 * Fixed layout resource ids.
 */
public final class LayoutIds {    
    public static final int primaryLayout = 2131427360;
    public static final int secondaryLayout = 2131427361;
}
