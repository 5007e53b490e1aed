/*
 * Base for stage effects built on MultiplayerScene. It keeps the battle scene passed in and a step
 * counter that can be set and read, and its finish only marks the scene closed. drawRemainingUnits
 * draws every living unit of both sides that appears in neither of the two given lists, so an
 * effect can draw its own participants separately without drawing them twice.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.CanvasPainter;
import app.game.view.SyncList;

import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterHelper;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.TurnManager;

/**
 * Base for stage effects that need the battle scene and a step number.
 */
abstract class StageEffectBase extends MultiplayerScene {
	private BattleScene stage;
	public StageEffectBase(BattleScene scene)
	{
		stage = scene;
	}
	BattleScene getStage()
	{
		return stage;
	}
	/** Ends the effect without MultiplayerScene.close(), which would stop the music. */
	public void finish()
	{
		closed = true;
	}
	protected int step;
	public int getStep()
	{
		return step;
	}
	public void setStep(int step)
	{
		this.step = step;
	}
	void drawUnitIfAlive(
			CanvasPainter painter, Combatant drawActor, TurnManager battle) {
		// Dead units are not drawn at all.
		if(drawActor.isDead())
		{
			return;
		}
		CharacterHelper.drawCharacter(painter, drawActor, battle, 0,
				255, drawActor.getX(), drawActor.getY());
	}
	void drawRemainingUnits(CanvasPainter painter, TurnManager battle,
			SyncList<Combatant> mOwnUnits, SyncList<Combatant> mEnemyUnits) {
		{
			//どちらのリストにも含まれないユニットを描画
			Combatant[] ownUnits = battle.getFirstSide().getMembers();
			for(int i = 0;i < ownUnits.length;i++)
			{
				if(mOwnUnits.contains(ownUnits[i]) || mEnemyUnits.contains(ownUnits[i]))
				{
					
				}
				else
				{
					drawUnitIfAlive(painter,ownUnits[i],battle);
				}
			}
			Combatant[] enemyUnits = getStage().getTurnManager().getSecondSide().getMembers();
			for(int i = 0;i < enemyUnits.length;i++)
			{
				if(mOwnUnits.contains(enemyUnits[i]) || mEnemyUnits.contains(enemyUnits[i]))
				{
					
				}
				else
				{
					drawUnitIfAlive(painter,enemyUnits[i],battle);
				}
			}
		}
		
	}
}
