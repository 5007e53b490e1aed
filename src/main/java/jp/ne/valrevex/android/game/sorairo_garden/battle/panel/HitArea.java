package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterType;

class HitArea {
	private CharacterType character;
	private boolean visible;
	private Sprite icon;
	private int x;
	private int y;

	public HitArea(CharacterType character, boolean selected, Sprite icon, int x, int y) {
		this.character = character;
		visible = selected;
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
		return visible;
	}

	boolean contains(double x, double y) {
		// The hit box is a fixed 48 by 48 square from the top-left corner; the right and bottom
		// edges are excluded.
		return (this.x <= x && x < this.x + 48) && (this.y <= y && y < this.y + 48);
	}

	void draw(CanvasPainter g) {
		// Hidden areas draw nothing, yet contains still reports hits for them.
		if (visible) {
			g.drawImage(icon, x, y);
		}
	}
}
