/*
 * Animates an attack that enemies may reflect or counter. Each attacker in units fires a beam
 * toward the first enemy, and poses and falls show the pending HP changes. At frame 32 update
 * spawns damage numbers and plays the hit sound. The HP change and flag arrays are parallel to
 * units and enemies, and the effect ends once more than 80 frames have passed and every falling
 * unit has left the screen.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;

import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterDrawer;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;

/**
 * A beam flies from each attacker at frame 16, reaches the target at 32 and, if reflected[0] is
 * set, bounces back after 24.
 */
public class ReflectionEffect extends BattleEffect {
	private int[] unitHpChanges;
	private int[] enemyHpChanges;
	private boolean[] reflected;
	private boolean[] countered;
	public ReflectionEffect(String commandName,Combatant[] units,Combatant[] enemies,int[] unitHpChanges,int[] enemyHpChanges
			,boolean[] reflected, boolean[] countered)
	{
		super(commandName,units,enemies);
		this.unitHpChanges = unitHpChanges;
		this.enemyHpChanges = enemyHpChanges;
		this.reflected = reflected;
		this.countered = countered;
	}
	/**
	 * Only the first enemy and reflected[0] steer the beam.
	 */
	private final void drawBeam(CanvasPainter painter, Combatant ally,int time)
	{
		if(44 < time)
		{
			return;
		}
		int[][] beamPoints = new int[][]{
				{-32,-48,-16,0,30,25,40,25,30,0,-16,-48},
				{10,2,2,8,8,5,10,15,12,12,18,18}
		};
		if(ally.isPlayerSide())
		{
			for(int i = 0;i < beamPoints[0].length;i++)
			{
				beamPoints[0][i] *= -1;
			}
		}
		// Flipping the points again after frame 24 turns the beam around for its return.
		if(reflected[0] && 24 < time)
		{
			for(int i = 0;i < beamPoints[0].length;i++)
			{
				beamPoints[0][i] *= -1;
			}
		}
		int xoffset = ally.getX();
		int yoffset = ally.getY();
		// t is capped at 30, so the beam covers at most 14/16 of the way, e.g. frame 24 puts it
		// halfway; when reflected, t holds at 24 from frame 25 to 30, then counts down to 16 by
		// frame 38, bringing the beam back to the attacker.
		if(16 < time)
		{
			int ex = enemies[0].getX();
			int ey = enemies[0].getY();
			int t = 30;
			if(t >= time)
			{
				t = time;
			}
			if(reflected[0] && 24 < time)
			{
				t += 24 - time;
				if(t < 16)
				{
					t = 16;
				}
			}
			t -= 16;
			xoffset += (ex - xoffset) * t / 16;
			yoffset += (ey - yoffset) * t / 16;
		}
		for(int i = 0;i < beamPoints[0].length;i++)
		{
			beamPoints[0][i] += xoffset;
			beamPoints[1][i] += yoffset;
		}
		painter.setColor(ArgbColor.yellow);
		painter.fillPolygonFromArray(beamPoints);
		painter.setColor(ArgbColor.yellow.darker());
		painter.strokePolygonFromArray(beamPoints);
	}
	@Override
	void drawContent(CanvasPainter painter) {
		{
			for(int i = 0;i < units.length;i++)
			{
				final int startTime = 16;
				int p = 3;
				if(startTime < time)
				{
					if(unitHpChanges[i] < 0)
					{
						p = 5;
					}
					else
					{
						p = 4;
					}
				}
				// No HP change is passed before frame 16, so an attacker cannot start falling
				// early; after that, the pose shows whether the attacker lost HP.
				drawUnitWithHpChange(painter,units[i],battle,p,(startTime < time ? unitHpChanges[i] : 0));
				
				//ビーム
				if(time < 44)
				{
					drawBeam(painter,units[i],time);
				}
			}
		}
		{
			for(int i = 0;i < enemies.length;i++)
			{
				final int startTime = 32;
				int p = 0;
				// A reflecting enemy keeps pose 0 after frame 32, while the others switch to the
				// hit pose.
				if(startTime < time && !reflected[i])
				{
					p = 5;
				}
				drawUnitWithHpChange(painter,enemies[i],battle,p,(startTime < time ? enemyHpChanges[i] : 0));
				if(countered[i] || reflected[i])
				{
					CharacterDrawer.drawMirror(painter, enemies[i], reflected[i]);
				}
			}
		}
	}

	@Override
	void update() {
		if(time == 16)
		{
			AppRegistry.getAppHost().queueSoundEffect("vol_bow");
		}
		// The reflect sound plays one frame before impact only when the first attacker's HP
		// changes and the first enemy's does not.
		if(time == 31 && unitHpChanges[0] != 0 && enemyHpChanges[0] == 0)
		{
			AppRegistry.getAppHost().queueSoundEffect("vol_reflect");
		}
		if(time == 32)
		{
			//bounceNumberで
			addDamageParticles(units,unitHpChanges);
			addDamageParticles(enemies,enemyHpChanges);
			playHitSound(units,enemies,unitHpChanges,enemyHpChanges);
		}
		// The checks above read time before this increment, so each sound and the damage spawn
		// fire once as time passes 16, 31 and 32.
		time++;
		if(80 < time && areFallingUnitsGone(units,enemies,unitHpChanges,enemyHpChanges))
		{
			finish();
		}
	}

}
