package jp.ne.valrevex.android.game.sorairo_garden.cards;

/**
 * Enumeration of the play combinations.
 */
public enum PlayType {
    /** No cards on the table. */
    FREE,
    /** Exactly one card. */
    SINGLE,
    /** Two cards of the same rank. */
    PAIR,
    /** Three cards of the same rank. */
    TRIPLE,
    /** Four cards of the same rank. */
    FOUR_CARD,
    /** Five cards of the same rank. */
    FIVE_CARD,
    /** Sequence of three cards. */
    SEQ_TRIPLE,
    /** Sequence of four cards. */
    SEQ_FOUR,
    /** Sequence of five cards. */
    SEQ_FIVE;

	/**
	 * Returns whether the play type is a group type (PAIR through FIVE_CARD).
	 *
	 * @param type the play type to check
	 * @return true if the type is PAIR, TRIPLE, FOUR_CARD, or FIVE_CARD
	 */
	public static boolean isGroup(PlayType type) {
		// SINGLE, FREE and the sequence types all return false here.
		return type == PlayType.PAIR
			|| type == PlayType.TRIPLE
			|| type == PlayType.FOUR_CARD
			|| type == PlayType.FIVE_CARD;
	}

	/**
	 * Returns whether the play type is a sequence.
	 *
	 * @param type the play type to check
	 * @return true if the type is SEQ_TRIPLE, SEQ_FOUR, or SEQ_FIVE
	 */
	public static boolean isSequence(PlayType type) {
		// The sequence types are disjoint from the group types, so no type passes both checks.
		return type == PlayType.SEQ_TRIPLE
			|| type == PlayType.SEQ_FOUR
			|| type == PlayType.SEQ_FIVE;
	}
}
