/*
 * Two compile-time integer constants for spinner item layouts.
 */
package app.game.view;

public final class LayoutIds {    
    public static final int spinnerDropdownItem = 2131427360;
    public static final int spinnerItem = 2131427361;
}
