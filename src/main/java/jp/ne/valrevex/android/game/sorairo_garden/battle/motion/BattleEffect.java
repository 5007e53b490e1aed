/*
 * Base of the timed battle animations. A subclass draws through drawContent and advances its own
 * frame counter in update until it calls finish, after which isFinished reports true. The static
 * particle list and turn manager are shared by every effect, so they must be assigned before an
 * effect draws or spawns numbers. The helpers draw combatants, giving a falling motion to any unit
 * whose HP plus its pending change reaches zero or less. They also add bouncing numbers at unit
 * positions, choose a hit or defeat sound and test whether falling units have left the screen, all
 * taking parallel arrays where entry i of the HP array belongs to unit i.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.CanvasPainter;
import app.game.view.Truncator;
import app.game.view.SyncList;
import app.game.view.Position;
import app.game.view.AppRegistry;

import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterHelper;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterPosition;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.TurnManager;

public abstract class BattleEffect {
	/**
	 * Set by finish and never cleared in this class, so a finished effect stays finished.
	 */
	private boolean finished;
	protected String name;
	protected Combatant[] units;
	protected Combatant[] enemies;
	static SyncList<BouncingNumber> particles;
	static TurnManager battle;
	public BattleEffect(String name,Combatant[] units,Combatant[] enemies)
	{
		this.name = name;
		this.units = units;
		this.enemies = enemies;
	}
	protected int stage;
	protected int time;
	/**
	 * 開始時に初期化するときなどに
	 */
	void onStart()
	{
		
	}
	/**
	 * Moving to a new stage restarts the frame counter, so a subclass can time each stage from
	 * zero.
	 */
	void setStage(int stage)
	{
		this.stage = stage;
		time = 0;
	}
	abstract void drawContent(CanvasPainter painter);
	abstract void update();
	/** 戦闘ユニットの描画：HP変化なし */
	void drawUnit(CanvasPainter painter, Combatant unit,TurnManager battle,int state)
	{
		drawUnitWithHpChange(painter,unit,battle,state,0);
	}
	/** 戦闘ユニットの描画：HP変化を反映 */
	void drawUnitWithHpChange(CanvasPainter painter, Combatant unit,TurnManager battle,int state,int hpChange)
	{
		drawUnitMoving(painter,unit,battle,state,hpChange,255);
	}
	/** 戦闘ユニットの描画：HPが0以下になる場合は倒れながら描画 */
	void drawUnitMoving(CanvasPainter painter, Combatant unit,TurnManager battle,int state,int hpChange,int alpha)
	{
		// hpChange is the pending change, so a unit whose HP would reach zero or less is drawn falling.
		final boolean falling = unit.getHp() + hpChange <= 0;
		if(falling)
		{
			//倒れる
			unit.setX(unit.getX() + (unit.isPlayerSide() ? 1 : -1) * 5);
			unit.setY(unit.getY() - 5);
			painter.pushMatrix();
			// The angle uses integer division, e.g. time 20 gives 2 for an enemy and -2 for a
			// player-side unit; popMatrix below undoes the push so units drawn later are not
			// rotated.
			painter.rotate(time * (unit.isPlayerSide() ? -1: 1) / 8, unit.getX(), unit.getY());
		}
		CharacterHelper.drawCharacter(painter, unit, battle, state,alpha, unit.getX(),unit.getY());
		if(falling)
		{
			painter.popMatrix();
		}
	}
	/** 戦闘ユニット(複数)の描画 */
	void drawUnits(CanvasPainter painter, Combatant[] units,TurnManager battle,int state)
	{
		for(int i = 0;i < units.length;i++)
		{
			drawUnit(painter,units[i],battle,state);
		}
	}
	void addDamageParticles(Combatant[] ns, int[] damage)
	{
		for(int i = 0;i < ns.length;i++)
		{
			// Zero changes spawn no number; damage must be at least as long as ns.
			if(damage[i] != 0)
			{
				Position p = CharacterPosition.getPositionOf(ns[i]);
				particles.add(new BouncingNumber(Truncator.truncate(p.getX()),Truncator.truncate(p.getY()), damage[i]));
			}
		}
	}
	void addStatusParticles(Combatant[] ns, int[] damage)
	{
		for(int i = 0;i < ns.length;i++)
		{
			Position p = CharacterPosition.getPositionOf(ns[i]);
			// Unlike addDamageParticles, every unit gets a number, zeros included, and the extra
			// argument 2 is passed.
			particles.add(new BouncingNumber(Truncator.truncate(p.getX()),Truncator.truncate(p.getY()), damage[i],2));
		}
	}
	void playHitSound(Combatant[] n1,Combatant[] n2,int[] n1h,int[] n2h)
	{
		boolean defeated = false;
		boolean hit = false;
		// The first unit in scan order that would drop to zero or below, or take a negative
		// change, decides the sound and stops the scan; n2 is scanned only when n1 decided
		// nothing. Zero or positive changes on surviving units give no sound.
		if(n1 != null && n1h != null)
		{
			for(int i = 0;i < n1.length;i++)
			{
				int hp = n1[i].getHp() + n1h[i];
				if(hp <= 0)
				{
					defeated = true;
					break;
				}
				else if(n1h[i] < 0)
				{
					hit = true;
					break;
				}
			}
		}
		if(n2 != null && n2h != null && defeated == false && hit == false)
		{
			for(int i = 0;i < n2.length;i++)
			{
				int hp = n2[i].getHp() + n2h[i];
				if(hp <= 0)
				{
					defeated = true;
					break;
				}
				else if(n2h[i] < 0)
				{
					hit = true;
					break;
				}
			}
		}
		if(defeated)
		{
			//1体でも倒れたら
			AppRegistry.getAppHost().queueSoundEffect("vol_dead");
		}
		else if(hit)
		{
			AppRegistry.getAppHost().queueSoundEffect("vol_damage");
		}
	}
	/** 倒れるユニットが画面内に残っていなければtrue */
	boolean areFallingUnitsGone(Combatant[] n1,Combatant[] n2,int[] n1h,int[] n2h)
	{
		boolean gone = true;
		if(n1 != null && n1h != null)
		{
			for(int i = 0;i < n1.length;i++)
			{
				int hp = n1[i].getHp() + n1h[i];
				if(hp <= 0)
				{
					// A falling unit still counts as visible while its x lies within 64 px beyond
					// either edge of the battle area and its y is above -64; falling moves it up 5
					// px per draw, so it eventually fails the y test.
					if(-64 < n1[i].getX() && n1[i].getX() < BattleScene.getBattleAreaRight() + 64)
					{
						if(n1[i].getY() + 64 > 0)
						{
							gone = false;
							break;
						}
					}
				}
			}
		}
		if(n2 != null && n2h != null)
		{
			for(int i = 0;i < n2.length;i++)
			{
				int hp = n2[i].getHp() + n2h[i];
				if(hp <= 0)
				{
					if(-64 < n2[i].getX() && n2[i].getX() < BattleScene.getBattleAreaRight() + 64)
					{
						if(n2[i].getY() + 64 > 0)
						{
							gone = false;
							break;
						}
					}
				}
			}
		}
		return gone;
	}
	void finish()
	{
		finished = true;
	}
	boolean isFinished()
	{
		return finished;
	}
}
