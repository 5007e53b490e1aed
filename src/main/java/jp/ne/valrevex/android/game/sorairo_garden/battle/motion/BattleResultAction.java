/*
 * Ends a battle by stopping the current music and starting a win, lose or draw track chosen from
 * the result code. Each frame it draws every living unit of both sides, and after enough updates
 * it marks itself closed. The music and the poses both read the same result code through
 * TurnManager's side checks.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.motion;

import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.Position;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.party.BattleScene;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterHelper;
import jp.ne.valrevex.android.game.sorairo_garden.party.CharacterPosition;
import jp.ne.valrevex.android.game.sorairo_garden.party.Combatant;
import jp.ne.valrevex.android.game.sorairo_garden.party.TurnManager;

public class BattleResultAction extends StageEffectBase {
	private int result;

	public BattleResultAction(BattleScene scene, int resultCode) {
		super(scene);

		this.result = resultCode;

		reset();
	}

	/**
	 * Dead units are skipped. Living ones are drawn at their slot from CharacterPosition, with the
	 * given frame and 0xff passed through to drawCharacter.
	 */
	private final void drawUnits(CanvasPainter g, TurnManager battle, Combatant[] characters, int frameIndex) {
		for (int i = 0; i < characters.length; i++) {
			if (!characters[i].isDead()) {
				Position pos = CharacterPosition.getPositionOf(characters[i]);
				CharacterHelper.drawCharacter(g, characters[i], battle, frameIndex, 0xff,
						Truncator.truncate(pos.getX()), Truncator.truncate(pos.getY()));
			}
		}
	}

	@Override
	public void finish() {
		closed = true;
	}

	@Override
	protected void onReset() {
		AppRegistry.getBgmPlayer().stop();

		// The second side finishing is checked first, so it plays the win track even if the first
		// side has finished too.
		if (TurnManager.hasSecondSideFinished(result)) {
			AppRegistry.getBgmPlayer().play("win", false);
			AppRegistry.getAppHost().queueSoundEffect("vol_kansei");

		} else {
			if (TurnManager.hasFirstSideFinished(result)) {
				AppRegistry.getBgmPlayer().play("lose", false);
			} else {
				AppRegistry.getBgmPlayer().play("draw", false);
			}
		}
	}

	@Override
	protected void onDraw(CanvasPainter g) {

		TurnManager battle = getStage().getTurnManager();
		int frameIndex;
		Combatant[] units = battle.getFirstSide().getMembers();
		// A side shows frame 2 when the opposing side has finished and frame 0 otherwise, so when
		// neither has finished, as for the draw track, both sides use frame 0.
		frameIndex = (TurnManager.hasSecondSideFinished(result) ? 2 : 0);
		drawUnits(g, battle, units, frameIndex);

		units = battle.getSecondSide().getMembers();
		frameIndex = (TurnManager.hasFirstSideFinished(result) ? 2 : 0);
		drawUnits(g, battle, units, frameIndex);
	}

	@Override
	protected void onUpdate() {
		// Closes once frameCount passes 240, that is, from a count of 241.
		if (4 * 60 < frameCount) {
			finish();
		}
	}

}
