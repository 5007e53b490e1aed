/*
 * Icon button for one area on the select screen, drawn with a border padded 30 by 10.
 */
package jp.ne.valrevex.android.game.sorairo_garden.area;

import app.game.view.Sprite;
import app.game.entity.Button;

class AreaButton extends Button {
	public AreaButton(Sprite icon) {
		super(icon, -200, -200);
		setBorderPad(30, 10);
		setBordered(true);
	}
}
