package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.Position;

public class CharacterPosition {
	/**
	 * キャラクターの位置を算出する
	 * @param _id ID
	 * @param _level Level
	 * @param _isMine  自分か敵か
	 * @return 算出された位置
	 */
	public static Position computePosition(final int _id, final int _level, final boolean _isMine){
		Position result;
		// Higher levels and higher ids sit closer to the edge; for example id 1, level 2 gives
		// margin 76 - 15 = 61, so x = 181 and y = 144.
		int margin = (3 - _level) * 76 - _id * 15;
		int x =120 + margin;
		int y = 80 + _id * 64;
		// The player's side is measured in from the right edge of the battle area, and the other
		// side in from the left.
		if(_isMine){
			int right = BattleScene.getBattleAreaRight();
			result = new Position(right - x, y);
		}else{
			int left = BattleScene.getBattleAreaLeft();
			result = new Position(left + x, y);
		}
		return result;
	}
	
	/**
	 * Combatantから位置を算出する
	 * @param _co 対象のCombatant
	 * @return 算出された位置
	 */
	public static Position getPositionOf(final Combatant _co){
		return computePosition(_co.getId(), _co.getLevel(), _co.isPlayerSide());
	}
}
