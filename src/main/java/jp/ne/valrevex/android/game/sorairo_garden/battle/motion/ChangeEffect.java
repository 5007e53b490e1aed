/*
 * Plays a 120-frame change animation. The sound is queued on construction, every unit on both
 * sides is drawn in state 2, and a white-to-grey radial flash is then painted over each of them.
 * The flash grows, shrinks and grows again while its alpha fades, and update ends the effect when
 * the counter reaches 120.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.RadialGradientShader;
import app.game.view.Truncator;

import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

public class ChangeEffect extends BattleEffect {
	public ChangeEffect(String commandName,Combatant[] units,Combatant[] enemies)
	{
		super(commandName,units,enemies);
		AppRegistry.getAppHost().queueSoundEffect("vol_change");
	}
	@Override
	void drawContent(CanvasPainter painter) {
		{
			for(int i = 0;i < units.length;i++)
			{
				drawUnit(painter,units[i],battle,2);
			}
		}
		{
			for(int i = 0;i < enemies.length;i++)
			{
				drawUnit(painter,enemies[i],battle,2);
			}
		}
		//光の点滅
		float f;
		float fm;
		// Alpha drops by a quarter over the first 60 frames, e.g. time 60 gives 191, then starts
		// again near 255 and fades out over the next 60.
		if(60 < time)
		{
			f = time-60;
			fm = 60;
		}
		else
		{
			f = (float)time/120;
			fm = 2;
		}
		int alpha = Truncator.truncate(255 * (1 - f/fm));
		// A negative alpha skips the flashes entirely, and the clamp keeps the colour channel
		// within 0 to 255.
		if(alpha < 0)
		{
			return;
		}
		else if(255 < alpha)
		{
			alpha = 255;
		}
		//点滅のサイズ
		int pers = 16;
		final int halfTime = 30;
		final int maxTime = 60;
		// Growing phase: 7 px per frame from 16, e.g. frame 29 gives 219.
		if(time < halfTime)
		{
			pers += time * 7;
		}
		else if(time < maxTime)
		{
			// time minus maxTime is negative here, so the size shrinks from 226 at frame 30 to 23
			// at 59.
			pers -= (time - maxTime) * 7;
		}
		else
		{
			// After frame 60 the flash widens by 10 px per frame from 16, e.g. frame 90 gives 316.
			pers += (time - maxTime) * 10;
		}
		for(int i = 0;i < units.length;i++)
		{
			int xpos = units[i].getX();
			int ypos = units[i].getY();
			painter.setShader(new RadialGradientShader(xpos,ypos,pers/2,new float[] {0,1},
					new ArgbColor[]{new ArgbColor(255,255,255,alpha),new ArgbColor(80,80,80,alpha)}));
			painter.fillOval(xpos - pers/2,ypos - pers/2,pers,pers);
			painter.setShader(null);
		}
		for(int i = 0;i < enemies.length;i++)
		{
			int xpos = enemies[i].getX();
			int ypos = enemies[i].getY();
			painter.setShader(new RadialGradientShader(xpos,ypos,pers/2,new float[] {0,1},
					new ArgbColor[]{new ArgbColor(255,255,255,alpha),new ArgbColor(80,80,80,alpha)}));
			painter.fillOval(xpos - pers/2,ypos - pers/2,pers,pers);
			painter.setShader(null);
		}
	}

	@Override
	void update() {
		time++;
		if(120 <= time)
		{
			finish();
		}
	}

}
