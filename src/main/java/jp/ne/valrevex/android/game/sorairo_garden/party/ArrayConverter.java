/*
 * Copies the elements of a SyncList into a new array of the same size and order, for Combatant and
 * SkillType. Each call allocates a fresh array, so writing to the array does not change the list.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.SyncList;

public final class ArrayConverter {

	/**
	 * SyncListからCombatant[]に変換する
	 * @param _core SyncList
	 * @return 変換されたCombatant[]
	 */
    public static Combatant[] toPartyArray(final SyncList<Combatant> _core) {
        Combatant[] result;
        int size = _core.size();
        result = new Combatant[size];
        // Filling from the last index down reads size() only once, and the array still ends up in
        // list order.
        for (int i = size - 1; i >= 0; i--) {
            result[i] = (_core.get(i));
        }
        return result;
    }

	/**
	 * SyncListからSkillType[]に変換する
	 * @param _core SyncList
	 * @return 変換されたSkillType[]
	 */
    public static SkillType[] toSkillArray(final SyncList<SkillType> _core) {
        SkillType[] result;
        int size = _core.size();
        result = new SkillType[size];
        for (int i = size - 1; i >= 0; i--) {
            result[i] = (_core.get(i));
        }
        return result;
    }
}
