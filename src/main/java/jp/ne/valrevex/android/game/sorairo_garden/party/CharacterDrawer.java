package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import app.game.view.SpriteUtils;

import jp.ne.valrevex.android.game.sorairo_garden.R;

/*
 * 鏡の描画クラス
 */
public class CharacterDrawer {

	private static Sprite[] images;

	/*
	 * 鏡を書く
	 */
	public static void drawMirror(CanvasPainter g, Combatant c, boolean isReverse) {
		// Draws the mirror 32 pixels in front of the combatant, toward the opposite side, using
		// the combatant's screen position.
		Sprite target;
		int w;
		int h;
		int x = c.getX();
		int y = c.getY();

		if (c.isPlayerSide()) {
			x -= 32;
		} else {
			x += 32;
		}
		target = images[c.isPlayerSide() ? 0 : 1];
		w = target.getWidth();
		h = target.getHeight();
		g.drawImage(target, x - w / 2, y - h / 2);
	}

	public static void loadImages() {
		images = new Sprite[2];
		images[1] = new Sprite(R.raw.vol_mirror);
		// Slot 0 holds the flipped image for the player side and slot 1 the unflipped one;
		// loadImages must run before drawMirror.
		images[0] = SpriteUtils.flip(images[1], 0);
	}

}
