/*
 * Draws a sword exchange in which enemies can be shown with a mirror for a counter or a
 * reflection. update queues a sound at times 10 and 22 and adds damage particles and a hit sound
 * at 24. drawContent reads the same time counter to choose each combatant's model, when HP changes
 * become visible and which slash shape to show. The reflected and countered flags decide who is
 * slashed: enemies unless reflected, and units when either flag is set for their index.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;

import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterDrawer;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

/**
 * Two sword exchanges at frames 10 and 22, with damage at 24; the effect ends once time reaches 72
 * and areFallingUnitsGone is true, otherwise it keeps running.
 */
public class SwordEffect
	extends BattleEffect {

  /**
   * unitHpChanges and enemyHpChanges are indexed per unit and per enemy, like the arrays they
   * accompany.
   */
  private int[] unitHpChanges;
  private int[] enemyHpChanges;
  /**
   * These are per-index flags. Either flag adds a slash on the unit and a mirror on the enemy, and
   * reflected also spares the enemy its slash and hit model.
   */
  private boolean[] reflected;
  private boolean[] countered;

  public SwordEffect(
      String aName,
      Combatant[] aTroops,
      Combatant[] aEnemy,
      int[] aUnitHpChanges,
      int[] aEnemyHpChanges,
      boolean[] aReflected,
      boolean[] aCountered) {
    super(aName, aTroops, aEnemy);
    unitHpChanges = aUnitHpChanges;
    enemyHpChanges = aEnemyHpChanges;
    reflected = aReflected;
    countered = aCountered;
  }

  private final void drawSlash(CanvasPainter aPainter, Combatant aUnit, int aSlashTime) {
    int[][] points = null;
    // There are three shapes, four slash times each: a triangle toward the top right, the full
    // diagonal, then a triangle toward the bottom left. From slash time 12 on, nothing is drawn.
    if (aSlashTime < 4) {
      points = new int[][] { { 60, -5, 5 }, { -60, -5, 5 } };
    } else if (aSlashTime < 8) {
      points = new int[][] { { 60, -5, -60, 5 }, { -60, -5, 60, 5 } };
    } else if (aSlashTime < 12) {
      points = new int[][] { { -5, -60, 5 }, { -5, 60, 5 } };
    }
    if (points != null) {
      // Row 0 is x and row 1 is y; player-side combatants get their x offsets mirrored.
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
      // Units use model 3, switch to model 4 for times 11 to 15, and return to 3. After time 20
      // they use model 4, or model 5 with a negative HP change.
      int model = 3;
      if (20 < time) {
        if (unitHpChanges[i] < 0) {
          model = 5;
        } else {
          model = 4;
        }
      } else if (10 < time && time < 16) {
        model = 4;
      }
      // After frame 22 the unit is drawn with its HP change applied; a negative change also
      // selects model 5.
      drawUnitWithHpChange(aPainter, units[i], battle, model, 22 < time ? unitHpChanges[i] : 0);
      if (10 < time && (countered[i] || reflected[i])) {
        // There are two slashes. time - 12 covers times 11 to 22, which are slash times -1 to 10,
        // with -1 already showing the first shape. time - 24 restarts the slash at time 23 and
        // stops drawing at time 36.
        if (22 < time) {
          drawSlash(aPainter, units[i], time - 12 - 12);
        } else {
          drawSlash(aPainter, units[i], time - 12);
        }
      }
    }
    for (int i = 0; i < enemies.length; i++) {
      int model = 0;
      // Enemies that reflected stay on model 0; the others switch to model 5 after time 10.
      if (10 < time && !reflected[i]) {
        model = 5;
      } else {
        model = 0;
      }
      drawUnitWithHpChange(aPainter, enemies[i], battle, model, 22 < time ? enemyHpChanges[i] : 0);
      if (countered[i] || reflected[i]) {
        // The mirror is told whether this was a reflection rather than a counter.
        CharacterDrawer.drawMirror(aPainter, enemies[i], reflected[i]);
      }
      if (10 < time && !reflected[i]) {
        if (22 < time) {
          drawSlash(aPainter, enemies[i], time - 12 - 12);
        } else {
          drawSlash(aPainter, enemies[i], time - 12);
        }
      }
    }

  }

  @Override
  void update() {
    if (time == 10 || time == 22) {
      // Only the first unit and the first enemy are checked: a change on the unit with none on the
      // enemy plays the reflect sound, and any other case plays the sword sound.
      if (unitHpChanges[0] != 0 && enemyHpChanges[0] == 0) {
        AppRegistry.getAppHost().queueSoundEffect("vol_reflect");
      } else {
        AppRegistry.getAppHost().queueSoundEffect("vol_sword");
      }
    }
    if (time == 24) {
      addDamageParticles(units, unitHpChanges);

      addDamageParticles(enemies, enemyHpChanges);
      playHitSound(units, enemies, unitHpChanges, enemyHpChanges);
    }
    // Compares the value before the increment
    if (72 <= time++ && areFallingUnitsGone(units, enemies, unitHpChanges, enemyHpChanges)) {
      finish();
    }
  }
}
