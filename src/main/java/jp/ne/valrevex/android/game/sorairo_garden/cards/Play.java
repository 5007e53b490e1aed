package jp.ne.valrevex.android.game.sorairo_garden.cards;

/**
 * Represents a play: a set of cards together with their play type.
 */
public class Play {

	/**
	 * Constructs a play descriptor.
	 *
	 * @param playedCards the cards involved in this play
	 * @param type        the type of this play (SINGLE, PAIR, etc.)
	 */
	public Play(Card[] playedCards, PlayType type) {
		// The array is stored as passed, so later changes to it by the caller show through
		// getCards.
		this.cards = playedCards;
		this.type = type;
	}

	/** Returns the play type. */
	public PlayType getType() {
		return this.type;
	}

	/** Returns the cards in this play. */
	public Card[] getCards() {
		return this.cards;
	}

	/** Backing array of cards in this play. */
	private Card[] cards;
	/** Type of this play. */
	private PlayType type;
}
