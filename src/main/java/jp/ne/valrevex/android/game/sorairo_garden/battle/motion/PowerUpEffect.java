/*
 * Plays a 40-frame power-up animation. The sound is queued on construction, and each unit in
 * units, never the enemies, is drawn with a white-to-yellow radial glow that widens and fades each
 * frame.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.RadialGradientShader;
import app.game.view.Truncator;

import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

public class PowerUpEffect extends BattleEffect {
	public PowerUpEffect(String commandName,Combatant[] units,Combatant[] enemies)
	{
		super(commandName,units,enemies);
		AppRegistry.getAppHost().queueSoundEffect("vol_power_up");
	}
	@Override
	void drawContent(CanvasPainter painter) {
		{
			for(int i = 0;i < units.length;i++)
			{
				drawUnit(painter,units[i],battle,2);
				int xpos = units[i].getX();
				int ypos = units[i].getY();
				// Alpha falls linearly to zero at frame 40 while the glow grows 8 px per frame
				// from 64, e.g. frame 20 gives alpha 127 and a 224 px circle.
				int alpha = Truncator.truncate(255 * (1 - time/40.0f));
				if(alpha < 0)
				{
					continue;
				}
				int pers = 64;
				pers += time * 8;
				painter.setShader(new RadialGradientShader(xpos,ypos,pers/2,new float[] {0,1},
						new ArgbColor[]{new ArgbColor(255,255,255,alpha),new ArgbColor(255,255,80,alpha)}));
				painter.fillOval(xpos - pers/2,ypos - pers/2,pers,pers);
				painter.setShader(null);
			}
		}
	}

	@Override
	void update() {
		time++;
		if(40 <= time)
		{
			finish();
		}
	}

}
