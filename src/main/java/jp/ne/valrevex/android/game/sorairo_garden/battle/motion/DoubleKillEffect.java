/*
 * Animates an attack on both sides: the units change pose, a full-screen flash fades out, then
 * after time 70 slashes appear on damaged enemies and HP changes show on both sides. update drives
 * the timeline from the shared time counter: a sound at 70, damage particles and a hit sound at
 * 72, and finish once time is at least 100 and areFallingUnitsGone returns true. drawContent reads
 * the same counter to pick each combatant's model and to decide whether its HP change is shown.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;

import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.SkillType;

public class DoubleKillEffect
	extends BattleEffect {

  /**
   * Both arrays are indexed like units and enemies; a negative entry picks the hit model and, for
   * enemies, the slash.
   */
  private int[] unitHpChanges;
  private int[] enemyHpChanges;

  public DoubleKillEffect(
      String aName,
      Combatant[] aTroops,
      Combatant[] aEnemy,
      int[] aUnitHpChanges,
      int[] aEnemyHpChanges) {
    super(aName, aTroops, aEnemy);
    unitHpChanges = aUnitHpChanges;
    enemyHpChanges = aEnemyHpChanges;
  }

  private void drawSlash(CanvasPainter aPainter, Combatant aUnit, int aSlashTime) {
    int[][] points = null;
    // The slash shape changes every two frames: first a triangle reaching to the top right, then a
    // thin quad across the whole diagonal, then a triangle reaching to the bottom left. From slash
    // time 6 nothing is drawn.
    if (aSlashTime < 2) {
      points = new int[][] { { 60, -5, 5 }, { -60, -5, 5 } };
    } else if (aSlashTime < 4) {
      points = new int[][] { { 60, -5, -60, 5 }, { -60, -5, 60, 5 } };
    } else if (aSlashTime < 6) {
      points = new int[][] { { -5, -60, 5 }, { -5, 60, 5 } };
    }
    if (points != null) {
      // Row 0 holds x offsets and row 1 holds y offsets, and player-side targets get their x
      // offsets mirrored. The arrays are built fresh on each call, so changing them in place does
      // not affect later calls.
      if (aUnit.isPlayerSide()) {
        for (int i = 0; i < points[0].length; i++) {
          points[0][i] *= -1;
        }
      }
      int x = aUnit.getX();
      int y = aUnit.getY();
      for (int i = 0; i < points[0].length; i++) {
        points[0][i] += x;
        points[1][i] += y;
      }
      aPainter.setColor(ArgbColor.yellow);
      aPainter.fillPolygonFromArray(points);
    }
  }

  @Override
  void drawContent(CanvasPainter aPainter) {
    for (int i = 0; i < units.length; i++) {
      int model = 3;
      // Units use model 3 through time 8 and model 4 afterwards, switching to model 5 after time
      // 70 if their HP change is negative.
      if (8 < time) {
        if (70 < time && unitHpChanges[i] < 0) {
          model = 5;
        } else {
          model = 4;
        }
      }
      drawUnitWithHpChange(aPainter, units[i], battle, model, 70 < time ? unitHpChanges[i] : 0);
    }
    for (int i = 0; i < enemies.length; i++) {
      int model = 0;
      if (70 < time && enemyHpChanges[i] < 0) {
        model = 5;
      } else {
        model = 0;
      }
      drawUnitWithHpChange(aPainter, enemies[i], battle, model, 70 < time ? enemyHpChanges[i] : 0);

      if (70 < time && enemyHpChanges[i] < 0) {
        // At time 71 the slash time is 0, so the three shapes appear over times 71 to 76.
        drawSlash(aPainter, enemies[i], time - 70 - 1);
      }
    }

    // Full-screen flash fading out before the strike
    if (9 < time && time < 70) {
      // Alpha falls from 255 at time 10 to 127 at time 40 and 4 at time 69.
      int alpha = 255 * (70 - time) / 60;
      aPainter.setColor(new ArgbColor(0xff, 0x3c, 0, alpha));
      aPainter.fillRect(0, 0, AppRegistry.getAppHost().getDrawWidth(), AppRegistry.getAppHost().getDrawHeight());
    }
  }

  @Override
  void update() {
    if (time == 70) {
      // The reflect sound needs the double-kill skill name, a change on the first unit and none on
      // the first enemy; any other case plays the sword sound.
      if (name.equals(SkillType.DOUBLE_KILL.toString()) && unitHpChanges[0] != 0 && enemyHpChanges[0] == 0) {
        AppRegistry.getAppHost().queueSoundEffect("vol_reflect");
      } else {
        AppRegistry.getAppHost().queueSoundEffect("vol_sword");
      }
    }
    if (time == 72) {
      addDamageParticles(units, unitHpChanges);
      addDamageParticles(enemies, enemyHpChanges);
      playHitSound(units, enemies, unitHpChanges, enemyHpChanges);
    }
    // Compares the value before the increment
    if (100 <= time++ && areFallingUnitsGone(units, enemies, unitHpChanges, enemyHpChanges)) {
      finish();
    }
  }
}
