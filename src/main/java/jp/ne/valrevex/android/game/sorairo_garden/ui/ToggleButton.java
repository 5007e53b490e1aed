/*
 * Label given two checkbox sprites from raw resources, the checked one first and the unchecked one
 * second.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.Label;
import app.game.view.Sprite;

import jp.ne.valrevex.android.game.sorairo_garden.R;

public class ToggleButton extends Label {

    public ToggleButton(String name) {
        super(name);
        setGlyphs(new Sprite(R.raw.check_on), new Sprite(R.raw.check_off));
    }
}
