/*
 * Animates a 60-tick battle effect in which the first acting unit holds pose 2 while the targets
 * fade out and back in and, from tick 15, slide to new slots under a shaking question mark. update
 * moves the targets and advances time, and drawContent reads time and the targets' positions to
 * paint each frame.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Position;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterPosition;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

public class PieceGatherEffect extends BattleEffect {
	public PieceGatherEffect(String commandName, Combatant[] fromCharacter, Combatant[] toCharacter) {
		super(commandName, fromCharacter, toCharacter);
	}

	@Override
	void drawContent(CanvasPainter p) {
		drawUnit(p, units[0], battle, 2);
		// Target alpha falls linearly from 255 at tick 0 to 0 at tick 30, then rises again, e.g.
		// tick 10 gives 255*2/3 = 170.
		int alpha = Truncator
				.truncate(255 * ((time < 30) ? 1 - (float) time / 30
						: (float) (time - 30) / 30));
		for (int i = 0; i < enemies.length; i++) {
			drawUnitMoving(p, enemies[i], battle, 0, 0, alpha);
		}
		if (15 < time) {
			// question mark
			int x = 30 - (time - 15);
			// The offset shrinks by one per tick from 30 and stays 0 from tick 45; while nonzero
			// it flips sign in two-tick pairs, e.g. tick 20 gives 25, turned to -25 since 20 % 4
			// is 0.
			if (x < 0) {
				x = 0;
			} else {
				if (time % 4 < 2) {
					x *= -1;
				}
			}
			// The mark sits 100 pixels inside the battle area on the first unit's own side.
			x += units[0].isPlayerSide() ? BattleScene.getBattleAreaLeft() + 100 : BattleScene.getBattleAreaRight() - 100;
			int y = BattleScene.getBattleAreaTop() + 50;
			p.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 64));
			p.drawOutlinedText("?", x, y, ArgbColor.white, ArgbColor.blue);
		}
	}

	@Override
	void update() {
		if (15 == time) {
			AppRegistry.getAppHost().queueSoundEffect("vol_change1");
		}
		if (15 < time) {
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i].getLevel() != 1) {
					Position from = CharacterPosition.getPositionOf(enemies[i]);
					// Targets at level 1 stay put; level 0 goes to slot 2 and any other level to
					// slot 0.
					Position to = (enemies[i].getLevel() == 0) ? CharacterPosition.computePosition(enemies[i].getId(), 2, enemies[i].isPlayerSide())
							: CharacterPosition.computePosition(enemies[i].getId(), 0, enemies[i].isPlayerSide());
					if (time < 45) {
						// The screen x and y move linearly from the current to the target slot over
						// 30 ticks, e.g. at tick 30 halfway.
						enemies[i].setX(Truncator
								.truncate(from.getX() + (time - 15) * (to.getX() - from.getX()) / 30));
						enemies[i].setY(Truncator
								.truncate(from.getY() + (time - 15) * (to.getY() - from.getY()) / 30));
					} else {
						enemies[i].setX(Truncator.truncate(to.getX()));
						enemies[i].setY(Truncator.truncate(to.getY()));
					}
				}
			}
		}

		// Time is incremented before the test, so finish runs in the update where time reaches 60.
		if (60 <= ++time) {
			finish();
		}
	}
}
