package jp.ne.valrevex.android.game.sorairo_garden.cards;

import app.game.view.RandomHelper;
import app.game.view.SyncList;

/**
 * Represents a single playing card with a suit and rank.
 *
 * <p>Both rank and suit are zero-indexed.  Rank values run from 0
 * (Ace) through 12 (King).  Suit values map as { 0: Spade,
 * 1: Heart, 2: Diamond, 3: Club } for normal cards, and { 4: Joker }
 * for jokers.</p>
 */
public final class Card {

  /** Suit index (0 = Spade, 1 = Heart, 2 = Diamond, 3 = Club, 4 = Joker). */
  public final int suit;
  /** Rank index (0 = Ace … 12 = King). */
  public final int rank;
  /** Card attached to this one when it is discarded, or null if none. */
  public Card kicker;

  /**
   * Constructs a card with the given suit and rank indices.
   *
   * @param suit zero-based suit index
   * @param rank zero-based rank index
   */
  public Card(final int suit, final int rank) {
    this.suit = suit;
    this.rank = rank;
  }

  /**
   * Parses a card from its numeric string representation.
   *
   * @param token a non-negative integer encoded as string (suit * 13 + rank)
   */
  public Card(final String token) {
    // The token is assumed to hold suit * 13 + rank. For example, "27" parses as suit 2, rank 1. A
    // non-numeric token throws NumberFormatException.
    final int value = Integer.parseInt(token);
    this.suit = value / 13;
    this.rank = value % 13;
  }

  /**
   * Copy constructor.
   *
   * @param original the card to copy
   */
  public Card(final Card original) {
    // The kicker reference is shared with the original card, not duplicated.
    this.suit = original.suit;
    this.rank = original.rank;
    this.kicker = original.kicker;
  }

  /**
   * Builds a standard 52-card deck plus optional jokers.
   *
   * @param jokerCount number of joker cards to add (0 to omit)
   * @param shuffle    if true, shuffles the deck using {@link RandomHelper}
   * @return the completed deck array
   */
  public static Card[] createDeck(final int jokerCount, final boolean shuffle) {
    // The 52 standard cards fill slots 0 to 51 at index suit * 13 + rank. Jokers follow from slot
    // 52, with rank equal to their joker index.
    final Card[] base = new Card[jokerCount + 52];
    for (int s = 0; s < 4; s++) {
      for (int r = 0; r < 13; r++) {
        base[s * 13 + r] = new Card(s, r);
      }
    }
    for (int i = 0; i < jokerCount; i++) {
      // Joker ranks count up from 0, so a joker's encoding is 52 + i. With more than 13 jokers the
      // rank goes past 12, and decoding that value through Card(String) would give a different
      // suit.
      base[i + 52] = new Card(4, i);
    }
    return shuffle ? Card.shuffled(base) : base;
  }

  /**
   * Tests whether the array contains a card equal to {@code target}.
   *
   * @param cards  card array to search
   * @param target card to look for
   * @return true if an equal card is found
   */
  public static boolean containsCard(final Card[] cards, final Card target) {
    for (int i = 0; i < cards.length; i++) {
      // Uses equals, so any joker in the array matches any joker target. A null slot in the array
      // throws here.
      if (cards[i].equals(target)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the array contains at least one joker.
   *
   * @param cards card array to search
   * @return true if a joker is present
   */
  public static boolean containsJoker(final Card[] cards) {
    for (int i = 0; i < cards.length; i++) {
      if (cards[i].isJoker()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Extracts only the joker cards from the array, preserving order.
   *
   * @param cards source array
   * @return new array containing only jokers
   */
  public static Card[] filterJokers(final Card[] cards) {
    final SyncList<Card> jokers = new SyncList<>();
    for (int i = 0; i < cards.length; i++) {
      // Null slots are skipped, so this works on hand arrays where played cards have been nulled
      // out.
      if (cards[i] != null && cards[i].isJoker()) {
        jokers.add(cards[i]);
      }
    }
    return CardArrays.toCardArray(jokers);
  }

  /**
   * Extracts only the non-joker cards from the array, preserving order.
   *
   * @param cards source array
   * @return new array containing only non-joker cards
   */
  public static Card[] filterNonJokers(final Card[] cards) {
    final SyncList<Card> nonJokers = new SyncList<>();
    for (int i = 0; i < cards.length; i++) {
      if (cards[i] != null && !cards[i].isJoker()) {
        nonJokers.add(cards[i]);
      }
    }
    return CardArrays.toCardArray(nonJokers);
  }

  /**
   * Returns a shuffled copy of the given card array.
   *
   * @param cards source cards to shuffle
   * @return shuffled array
   */
  public static Card[] shuffled(final Card[] cards) {
    final SyncList<Card> pool = new SyncList<>();
    CardArrays.addCards(cards, pool);
    final RandomHelper rng = new RandomHelper();
    final int n = pool.size();
    final Card[] result = new Card[n];
    for (int i = 0; i < n; i++) {
      // Each pick removes a uniformly random element from what is left, so every ordering is
      // possible and no card repeats. The input array is not changed.
      result[i] = pool.removeAt(rng.nextInt(pool.size()));
    }
    return result;
  }

  /**
   * Returns all cards in {@code cards} that are not in {@code excluded}.
   *
   * @param cards    source array
   * @param excluded cards to remove
   * @return remaining cards in original order
   */
  public static Card[] except(final Card[] cards, final Card[] excluded) {
    final SyncList<Card> remaining = new SyncList<>();
    CardArrays.addCards(cards, remaining);
    for (int i = 0; i < excluded.length; i++) {
      // Each excluded card removes at most one match. Because jokers compare equal, excluding one
      // joker removes whichever joker comes first.
      remaining.remove(excluded[i]);
    }
    return CardArrays.toCardArray(remaining);
  }

  /**
   * Returns the display label for this card's rank (e.g. "A", "K", "10").
   *
   * @return rank string
   */
  public String rankText() {
    // Ranks 1 to 8 map to the pip values "2" to "9". Any rank outside 0 to 12 falls through to a
    // single space.
    if (1 <= this.rank && this.rank <= 8) {
      return "" + (this.rank + 1);
    }
    switch (this.rank) {
      case 9:
        return "10";
      case 10:
        return "J";
      case 11:
        return "Q";
      case 12:
        return "K";
      case 0:
        return "A";
      default:
        return " ";
    }
  }

  /**
   * Returns true if this card is a joker.
   *
   * @return true if suit is 4 (joker suit)
   */
  public boolean isJoker() {
    return (this.suit == 4);
  }

  /** Two cards are equal if they have the same suit and rank; any two jokers are equal. */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Card)) {
      return false;
    }
    final Card other = (Card) obj;
    // Joker rank is ignored, so this equality does not match toString: two equal jokers can encode
    // to different strings. Card does not override hashCode.
    if (other.isJoker() && this.isJoker()) {
      return true;
    }
    return this.suit == other.suit && this.rank == other.rank;
  }

  /**
   * Returns a short human-readable label, e.g. "SA" for Ace of Spades.
   * Jokers return "JN" where N is the joker index.
   *
   * @return label string
   */
  public String label() {
    // Suit 5 is never produced by createDeck, but it is given its own label here.
    if (this.suit == 5) {
      return "none";
    }
    // A joker's label uses its rank as the index, for example "J1" for rank 1.
    if (this.suit == 4) {
      return "J" + this.rank;
    }
    String suitLabel = "";
    switch (this.suit) {
      case 0:
        suitLabel = "S";
        break;
      case 1:
        suitLabel = "H";
        break;
      case 2:
        suitLabel = "D";
        break;
      case 3:
        suitLabel = "C";
        break;
    }
    String rankLabel = "J";
    // Ten is written as "T" here, unlike "10" in rankText, so every standard label is exactly two
    // characters.
    if (1 <= this.rank && this.rank <= 8) {
      rankLabel = "" + (this.rank + 1);
    } else {
      switch (this.rank) {
        case 9:
          rankLabel = "T";
          break;
        case 10:
          rankLabel = "J";
          break;
        case 11:
          rankLabel = "Q";
          break;
        case 12:
          rankLabel = "K";
          break;
        case 0:
          rankLabel = "A";
          break;
        default:
          rankLabel = "";
          break;
      }
    }
    return suitLabel + rankLabel;
  }

  /**
   * Returns the numeric encoding: {@code suit * 13 + rank}.
   * Suitable for serialisation and {@link #Card(String)} parsing.
   *
   * @return encoded integer as string
   */
  @Override
  public String toString() {
    // Inverse of Card(String) for suits 0 to 4 when rank is at most 12. The kicker is not
    // included.
    return "" + (this.suit * 13 + this.rank);
  }

}
