/*
 * Keeps its own copy of the given card array and deals cards from the front in order, with
 * position as a cursor that only moves forward; toString still lists every card, drawn or not.
 */
package jp.ne.valrevex.android.game.sorairo_garden.cards;


public final class CardDeck {
  private Card[] cards;  // Cardの配列
  private int position;

  public CardDeck(Card[] cards) {
    this.cards = cards.clone();
  }

  public Card[] drawCards(int number) {
    // A request is capped at what remains: with 10 cards, position 8 and a request for 5, it
    // returns 2.
    if (cards.length - position <= number) {
      number = cards.length - position;
    }
    Card[] result = new Card[number];

    for (int i = 0; i < number; i++) {
      result[i] = cards[position++];
    }

    return result;
  }

  public int getRemaining() {
    return cards.length - position;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cards.length; i++) {
      sb.append(cards[i].toString());
      if (i < cards.length - 1) {
        sb.append("\t");
      }
    }
    return sb.toString();
  }



}
