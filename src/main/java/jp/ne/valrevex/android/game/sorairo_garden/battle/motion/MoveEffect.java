/*
 * Draws both sides with model 2 while a translucent copy of the first enemy's third sprite slides
 * from each enemy to the unit at the same index over 60 frames. After that, update finishes the
 * effect. The constructor queues the move sound.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.Sprite;

import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

public class MoveEffect
	extends BattleEffect {
  private Sprite image;

  public MoveEffect(
      String aName,
      Combatant[] aTroops,
      Combatant[] aEnemy) {
    super(aName, aTroops, aEnemy);
    image = battle.getSprites(aEnemy[0])[2];
    AppRegistry.getAppHost().queueSoundEffect("vol_change1");
  }

  @Override
  void drawContent(CanvasPainter aPainter) {

    for (int i = 0; i < units.length; i++) {
      drawUnit(aPainter, units[i], battle, 2);
    }
    for (int i = 0; i < enemies.length; i++) {
      drawUnit(aPainter, enemies[i], battle, 2);
    }

    // Translucent image sliding from each enemy toward its unit
    image.setAlpha(102);
    for (int i = 0; i < enemies.length; i++) {
      int diffx = units[i].getX() - enemies[i].getX();
      int diffy = units[i].getY() - enemies[i].getY();
      // The path is linear: the image is halfway at time 30 and reaches the unit at time 60. units
      // must have at least as many entries as enemies.
      int x = enemies[i].getX() + time * diffx / 60;
      int y = enemies[i].getY() + time * diffy / 60;
      aPainter.drawImage(image, x - 32, y - 32);
    }
    image.setAlpha(0xff);
  }

  @Override
  void update() {
    time++;
    if (time >= 60) {
      finish();
    }
  }
}
