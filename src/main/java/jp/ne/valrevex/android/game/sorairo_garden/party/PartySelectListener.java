package jp.ne.valrevex.android.game.sorairo_garden.party;

public interface PartySelectListener {
	/**
	 * @param party
	 * @param index 0～49
	 */
	void onSlotSelected(Party party, int index);

}
