/*
 * Holds one character type's 48-pixel icon square at a fixed position, with an enabled flag that
 * only decides whether draw paints the icon.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;

class HitArea {
	private CharacterType character;
	private boolean enabled;
	private Sprite icon;
	private int x;
	private int y;

	public HitArea(CharacterType character, boolean enabled, Sprite icon, int x, int y) {
		this.character = character;
		this.enabled = enabled;
		this.icon = icon;
		this.x = x;
		this.y = y;
	}

	int getX() {
		return x;
	}

	int getY() {
		return y;
	}

	CharacterType getCharacter() {
		return character;
	}

	boolean isEnabled() {
		return enabled;
	}

	/**
	 * Bounds are half-open: with x at 100, a point at 100 hits and one at 148 misses.
	 */
	boolean contains(double x, double y) {
		return (this.x <= x && x < this.x + 48) && (this.y <= y && y < this.y + 48);
	}

	void draw(CanvasPainter g) {
		// Disabled areas draw nothing, yet contains still reports hits for them.
		if (enabled) {
			g.drawImage(icon, x, y);
		}
	}
}
