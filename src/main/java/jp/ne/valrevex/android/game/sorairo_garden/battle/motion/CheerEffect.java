/*
 * Plays a two-stage cheer animation and then applies status changes to the enemy side. The
 * constructor queues the cheer sound. update advances time and the stage, and drawContent draws
 * the glow for the current stage. In stage 0 a glow spreads out from each unit until time reaches
 * 60, and setStage(1) then switches to a glow that closes in on each enemy. The stage-1 branch
 * adds status particles when time equals 50 and finishes when it equals 120.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.ArgbColor;
import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.RadialGradientShader;
import app.game.view.Truncator;

import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

public class CheerEffect
	extends BattleEffect {
  /**
   * Per-enemy status deltas, passed to addStatusParticles in stage 1.
   */
  private int[] enemyStatChanges;

  public CheerEffect(
      String aName,
      Combatant[] aTroops,
      Combatant[] aEnemy,
      int[] aEnemyStatChanges) {
    super(aName, aTroops, aEnemy);
    enemyStatChanges = aEnemyStatChanges;
    AppRegistry.getAppHost().queueSoundEffect("vol_cheer");
  }

  // Glow around each unit that grows and fades out over 60 frames
  private final void drawFirstGlow(CanvasPainter aPainter) {
    // When both arrays start with the same object, the enemy pass is skipped, so those combatants
    // are drawn only by the unit loop below.
    if (enemies[0] != units[0]) {
      for (int i = 0; i < enemies.length; i++) {
        drawUnit(aPainter, enemies[i], battle, 0);
      }
    }
    for (int i = 0; i < units.length; i++) {
      Combatant unit = units[i];
      drawUnit(aPainter, unit, battle, 3);
      // Alpha fades linearly from 255 at time 0, to about 127 at time 30, to 0 at time 60; past 60
      // it goes negative and the glow is skipped. The diameter grows by 8 per frame and is 256 at
      // time 30.
      int alpha = Truncator.truncate((1f - (time / 60f)) * 255);
      if (0 <= alpha) {
        int r = 16 + 8 * time;
        aPainter.setShader(new RadialGradientShader(
            unit.getX(),
            unit.getY(),
            r / 2,
            new float[] { 0, 1f },
            new ArgbColor[] { new ArgbColor(0xff, 0xff, 0xff, alpha), new ArgbColor(0xff, 80, 0xff, alpha) }));
        aPainter.fillOval(unit.getX() - r / 2, unit.getY() - r / 2, r, r);
        // Clearing the shader keeps later fills from being drawn with this gradient.
        aPainter.setShader(null);
      }
    }
  }

  // Glow around each enemy that shrinks and fades in over 60 frames
  private final void drawSecondGlow(CanvasPainter aPainter) {
    // This is the same shared-object check as the first glow, here skipping the unit pass.
    if (enemies[0] != units[0]) {
      for (int i = 0; i < units.length; i++) {
        drawUnit(aPainter, units[i], battle, 4);
      }
    }
    for (int i = 0; i < enemies.length; i++) {
      Combatant enemy = enemies[i];
      drawUnit(aPainter, enemy, battle, 2);
      if (time < 60) {
        // Alpha rises from 0 at time 0 and is capped at 255, while the diameter shrinks from 504
        // at time 0 to 32 at time 59.
        int alpha = Truncator.truncate((time / 60f) * 255);
        if (0xff < alpha) {
          alpha = 0xff;
        }
        int r = 16 + 8 * (60 - time + 1);
        aPainter.setShader(new RadialGradientShader(
            enemy.getX(),
            enemy.getY(),
            r / 2,
            new float[] { 0, 1f },
            new ArgbColor[] { new ArgbColor(0xff, 0xff, 0xff, alpha), new ArgbColor(0xff, 80, 0xff, alpha) }));
        aPainter.fillOval(enemy.getX() - r / 2, enemy.getY() - r / 2, r, r);
        aPainter.setShader(null);
      }
    }
  }

  @Override
  void drawContent(CanvasPainter aPainter) {
    switch (stage) {
      case 0:
        drawFirstGlow(aPainter);
        break;
      case 1:
        drawSecondGlow(aPainter);
        break;
    }
  }

  @Override
  void update() {
    time++;
    switch (stage) {
      case 0:
        // The test is for equality, so the switch happens on the update that first brings time to
        // 60.
        if (time == 60) {
          setStage(1);
        }
        break;
      case 1:
        if (time == 50) {
          addStatusParticles(enemies, enemyStatChanges);
        }
        if (time == 120) {
          finish();
        }
        break;
    }
  }
}
