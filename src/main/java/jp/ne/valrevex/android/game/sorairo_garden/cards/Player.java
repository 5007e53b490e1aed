package jp.ne.valrevex.android.game.sorairo_garden.cards;

import app.game.view.SyncList;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

/**
 * Tracks a hand, plus finishedCount and remaining, which addFinished keeps as a running total.
 */
public abstract class Player extends UserInfo {
  private int finishedCount;
  private int remaining;
  private SyncList<Card> hand = new SyncList<Card>();
  private SyncList<Card> handCopy = new SyncList<Card>();

  public Player(String name, String username) {
    super(name, username);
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
    // Moves at most remaining into finishedCount; for example, remaining=3 and i=5 gives +3 and
    // leaves remaining at 0.
    if (i <= remaining) {
      finishedCount += i;
      remaining -= i;
    } else {
      finishedCount += remaining;
      remaining = 0;
    }
  }

  public int getHandCount() {
    return finishedCount;

  }

  public Card[] getHandCards() {
    // The number of cards returned is finishedCount, not hand.size(), so hand must hold at least
    // that many cards.
    int n = getHandCount();
    if (n <= 0 || hand.size() == 0) {
      return null;
    }
    Card[] cards = new Card[n];
    for (int i = 0; i < n; i++) {
      cards[i] = hand.get(i);
    }
    Card[] sorted = new CardPlayRules(null).sortCards(cards); // ♣ 手札をソート
    return sorted;
  }

  public int getDeckCount() {
    return remaining;
  }

  public void subtractHandCount(int i) {
    finishedCount -= i;
  }

  public abstract void nextRound(boolean b);

  public abstract void dealCards(String pile, Card[] cards);

  public abstract void discardCards(Card[] cards);

  public abstract void passTurn();

  public void onPlayFinished() {
    // do nothing
  }


  void reset() {
    finishedCount = 0;
    remaining = 0;
    hand.clear();
    handCopy.clear();
  }

  /**
   * Despite its name, this adds the cards to both hand and handCopy.
   */
  public void addToHand(Card[] cards) {
    for (int i = 0; i < cards.length; i++) {
      hand.add(cards[i]);
      handCopy.add(cards[i]);
    }
  }

  public void setDeckCount(int n) {
    remaining = n;
  }

}
