package jp.ne.valrevex.android.game.sorairo_garden.cards;

import app.game.view.SyncList;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

/**
 * Tracks a hand, plus handCount and deckCount, which drawCards keeps as a running total.
 */
public abstract class Player extends UserInfo {
  private int handCount;
  private int deckCount;
  private SyncList<Card> hand = new SyncList<Card>();
  private SyncList<Card> handCopy = new SyncList<Card>();

  public Player(String name, String text) {
    super(name, text);
  }

  // ターン開始
  public abstract void startTurn();

  public void nextTurn() {
  }

  // 手札からカードを除く
  public void removeFromHand(Card[] cards) {
    for (int i = 0; i < cards.length; i++) {
      hand.remove(cards[i]);
    }
  }

  public void drawCards(int i) {
    // Moves at most deckCount into handCount; for example, deckCount=3 and i=5 gives +3 and
    // leaves deckCount at 0.
    if (i <= deckCount) {
      handCount += i;
      deckCount -= i;
    } else {
      handCount += deckCount;
      deckCount = 0;
    }
  }

  public int getHandCount() {
    return handCount;

  }

  public Card[] getHandCards() {
    // The number of cards returned is handCount, not hand.size(), so hand must hold at least
    // that many cards.
    int n = getHandCount();
    if (n <= 0 || hand.size() == 0) {
      return null;
    }
    Card[] cards = new Card[n];
    for (int i = 0; i < n; i++) {
      cards[i] = hand.get(i);
    }
    return new CardPlayRules(null).sortCards(cards); // ♣ 手札をソート
  }

  public int getDeckCount() {
    return deckCount;
  }

  public void subtractHandCount(int i) {
    handCount -= i;
  }

  public abstract void nextRound(boolean b);

  public abstract void dealCards(String userId, Card[] cards);

  public abstract void discardCards(Card[] cards);

  public abstract void passTurn();

  public void onPlayFinished() {
    // do nothing
  }


  void reset() {
    handCount = 0;
    deckCount = 0;
    hand.clear();
    handCopy.clear();
  }

  /**
   * Adds the cards to both hand and handCopy.
   */
  public void addToHand(Card[] cards) {
    for (int i = 0; i < cards.length; i++) {
      hand.add(cards[i]);
      handCopy.add(cards[i]);
    }
  }

  public void setDeckCount(int n) {
    deckCount = n;
  }

}
