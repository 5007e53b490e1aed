package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterDrawer;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

public class SlashEffect extends BattleEffect {
	private int enemyHpChanges[];
	private int[] unitHpChanges;
	private boolean flash;
	private boolean countered[];
	private boolean reflected[];

	public SlashEffect(String commandName, Combatant[] fromCharacter, Combatant[] toCharacter, int unitHpChanges[],
			int enemyHpChanges[], boolean[] reflected, boolean[] countered, boolean flash) {
		super(commandName, fromCharacter, toCharacter);
		this.unitHpChanges = unitHpChanges;
		this.enemyHpChanges = enemyHpChanges;
		this.reflected = reflected;
		this.countered = countered;
		this.flash = flash;
	}

	/**
	 * Draws a yellow slash whose shape depends on the frame: 0-3, 4-7 and 8-11 each use a
	 * different polygon, later frames draw nothing.
	 */
	private final void drawSlash(CanvasPainter p, Combatant unit, int time) {
		int polygon[][] = null;
		if (time < 4) {
			polygon = new int[][] { { 60, -5, 5 }, { -60, -5, 5 }, };
		} else if (time < 8) {
			polygon = new int[][] { { 60, -5, -60, 5 },
					{ -60, -5, 60, 5 }, };
		} else if (time < 12) {
			polygon = new int[][] { { -5, -60, 5 }, { -5, 60, 5 }, };
		} else {
			polygon = null;
		}
		if (polygon != null) {
			// Only x coordinates are mirrored, so a player-side unit's slash points the other way.
			if (unit.isPlayerSide()) {
				for (int i = 0; i < polygon[0].length; i++) {
					polygon[0][i] *= -1;
				}
			}
			// The polygon is shifted onto the unit's screen position.
			int x = unit.getX();
			int y = unit.getY();
			for (int i = 0; i < polygon[0].length; i++) {
				polygon[0][i] += x;
				polygon[1][i] += y;
			}
			p.setColor(ArgbColor.yellow);
			p.fillPolygonFromArray(polygon);
		}
	}

	@Override
	void drawContent(CanvasPainter p) {
		for (int i = 0; i < units.length; i++) {
			int motion = 3;
			// After tick 8 the attacker pose depends on the sign of its HP change; before, every
			// attacker uses motion 3.
			if (8 < time) {
				if (unitHpChanges[i] < 0) {
					motion = 5;
				} else {
					motion = 4;
				}
			}
			drawUnitWithHpChange(p, units[i], battle, motion, (12 <= time) ? unitHpChanges[i] : 0);
			if ((12 <= time) && (countered[i] || reflected[i])) {
				drawSlash(p, units[i], time - 12);
			}
		}
		for (int i = 0; i < enemies.length; i++) {
			// Reflecting enemies return to pose 0 on impact instead of the hurt pose.
			int motion = (12 <= time) ? ((!reflected[i]) ? 5 : 0) : 0;
			drawUnitWithHpChange(p, enemies[i], battle, motion, (12 <= time) ? enemyHpChanges[i] : 0);
			if ((countered[i] || reflected[i])) {
				CharacterDrawer.drawMirror(p, enemies[i], reflected[i]);
			}
			// A non-reflecting enemy gets the slash drawn on itself; attackers only get it when
			// the target countered or reflected.
			if (12 <= time && (!reflected[i])) {
				drawSlash(p, enemies[i], time - 12);
			}
		}
		if (this.flash) {
			if (12 <= time && time < 50) {
				// The yellow flash fades over ticks 12 to 49: at 12 alpha is 242, at 49 it is 6.
				int alpha = (50 - time) * 255 / 40;
				p.setColor(new ArgbColor(255, 255, 0, alpha));
				p.fillRect(0, 0, AppRegistry.getAppHost().getDrawWidth(), AppRegistry.getAppHost().getDrawHeight());
			}
		}
	}

	@Override
	void update() {
		// The sound is chosen one tick before impact so it lines up with the damage at tick 12.
		if (11 == time) {
			if (unitHpChanges[0] != 0 && enemyHpChanges[0] == 0) {
				AppRegistry.getAppHost().queueSoundEffect("vol_reflect");
			} else {
				AppRegistry.getAppHost().queueSoundEffect("vol_sword");
			}
		}
		if (12 == time) {
			addDamageParticles(units, unitHpChanges);
			addDamageParticles(enemies, enemyHpChanges);
			playHitSound(units, enemies, unitHpChanges, enemyHpChanges);
		}
		// Post-increment compares the old time; past 60 the effect still waits until the
		// falling units are gone.
		if (60 <= time++ && areFallingUnitsGone(units, enemies, unitHpChanges, enemyHpChanges)) {
			finish();
		}
	}
}
