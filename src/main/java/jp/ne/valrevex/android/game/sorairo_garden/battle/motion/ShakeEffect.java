/*
 * Pushes the acting units sideways a growing distance each tick for about a dozen ticks, drawing
 * them in pose 1 and the targets in pose 0.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.CanvasPainter;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

public class ShakeEffect extends BattleEffect {
	private boolean reverse;

	public ShakeEffect(String commandName, Combatant[] fromCharacter, Combatant[] toCharacter, boolean reverse) {
		super(commandName, fromCharacter, toCharacter);
		this.reverse = reverse;
		// With no acting units the effect ends at once; otherwise the direction flips when the
		// first acting unit is not on the player side.
		if (fromCharacter.length == 0) {
			finish();
		} else {
			if (!fromCharacter[0].isPlayerSide()) {
				// enemy side attack
				this.reverse = !this.reverse;
			}
		}
	}

	@Override
	void drawContent(CanvasPainter p) {
		drawUnits(p, units, battle, 1);
		drawUnits(p, enemies, battle, 0);
	}

	@Override
	void update() {
		// The sign is applied before the division, which truncates toward zero, so both directions
		// move the same distance.
		for (int i = 0; i < units.length; i++) {
			// The shift of the screen x grows by time/2 each tick, e.g. 0,0,1,1,2 for ticks 0-4.
			units[i].setX(units[i].getX() + (reverse ? -1 : 1) * time / 2);
		}
		// finish runs in the update where time is 11, after that tick's shift, so ticks 0 to 11
		// add up to 30 pixels per unit.
		if (10 < time) {
			finish();
		}
		time++;
	}
}
