/*
 * Holds a shared random helper and two colors for the hit-and-blow code, all created once when the
 * class loads.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import app.game.view.ArgbColor;
import app.game.view.RandomHelper;

public final class Colors {
    public static final RandomHelper random;
    public static final ArgbColor orangeColor;
    public static final ArgbColor blueColor;

    static {
        random = new RandomHelper();
        orangeColor = new ArgbColor(255, 140, 0);
        blueColor = new ArgbColor(0, 0, 200);
    }
}
