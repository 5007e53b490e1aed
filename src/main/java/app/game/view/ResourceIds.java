package app.game.view;

import jp.ne.valrevex.android.game.sorairo_garden.R;

/**
 * Fixed string resource ids.
 */
public final class ResourceIds {
    public final static int RESET = R.string.reset;
}
