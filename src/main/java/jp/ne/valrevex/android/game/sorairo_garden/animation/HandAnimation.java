/*
 * Animates drawing cards from the deck into the local hand and re-sorting the hand. onInit draws
 * the cards, sorts them together with the current hand, and queues one MoveTween per card. New
 * cards fly from the deck to their sorted slot, and held cards slide from their old slot to their
 * new one. The drawnCards array is filled in onInit and read in finish, so onInit must run first.
 * finish is the only place that adds the cards to the table's hand.
 */
package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Card;
import jp.ne.valrevex.android.game.sorairo_garden.cards.CardPlayRules;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Player;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Table;

public class HandAnimation extends SpriteListEffect {
  private Table stage;
  private Player opponent;
  private CardPlayRules sorter;
  private Card[] drawnCards;
  private boolean mine;

  public HandAnimation(Table stage, Player opponent, CardPlayRules sorter,
      boolean mine, boolean[] used) {
    super(stage, mine, used);
    this.stage = stage;
    this.opponent = opponent;
    this.sorter = sorter;
    this.mine = mine;
  }

  @Override
  public void finish() {
    stage.addToHand(drawnCards);
    // The opponent's turn begins only when the next turn is not the local user's, and only when
    // an opponent was given.
    if (!mine && opponent != null) {
      opponent.startTurn();
    }
    super.finish();
  }

  @Override
  protected void onInit() {
    int count = getCount();
    // 新たに引くカードを取得する
    drawnCards = stage.getDeck().drawCards(count);
    // The deck can return fewer cards than asked for, so the effect's count is shrunk to match.
    // For example, asking for 3 with 2 left gives count 2, and the later sizes use 2.
    if (drawnCards.length != count) {
      setCount(drawnCards.length);
    }

    Card[] alreadyHand = stage.getHand();
    int handSize = stage.countHandCards();
    // handSize is assumed to equal the number of non-null entries in alreadyHand. Otherwise
    // trailing slots in allCards stay null when it is sorted.
    int total = getCount() + handSize;
    // 並び替えを行うには全カードが必要になる
    Card[] allCards = new Card[total];
    // nullを除外する
    int filled = 0;
    // Packs the non-null hand entries to the front of allCards, and the drawn cards follow them.
    for (int i = 0; i < alreadyHand.length; i++) {
      if (alreadyHand[i] != null) {
        allCards[filled] = alreadyHand[i];
        filled++;
      }
    }
    for (int i = 0; i < drawnCards.length; i++) {
      allCards[filled + i] = drawnCards[i];
    }
    // ここで並べ替え。この先は全カードの並べ直しになる
    allCards = sorter.sortCards(allCards);
    int startX = stage.getStackX(stage.getDeckCount());
    int startY = stage.getDeckY();
    int endY = stage.getHandY();
    Sprite startImage = stage.getBackSprite();
    // 新たに引いたカードの移動アニメーションを追加する
    for (int i = 0; i < drawnCards.length; i++) {
      // Cards are matched by the integer parsed from toString. A drawn card's target is the first
      // sorted index holding the same number. For example, with 5 cards sorted and a match at x=2,
      // endX is getHandCardX(5, 2).
      int theNumber = Integer.parseInt(drawnCards[i].toString());

      for (int x = 0; x < allCards.length; x++) {
        if (Integer.parseInt(allCards[x].toString()) == theNumber) {
          int endX = stage.getHandCardX(allCards.length, x);
          addSorted(new MoveTween(stage.getCardSprite(drawnCards[i]),
              startImage, // 開始時グラフィック
              startX, // 開始X座標
              startY, // 開始Y座標
              endX, // 終了X座標
              endY, // 終了Y座標
              30 // 所有フレーム数
              ));
          break;
        }
      }
    }
    // 既に持っているカードの位置を補正する
    for (int i = 0; i < alreadyHand.length; i++) {
      if (alreadyHand[i] != null) {
        int theNumber = Integer.parseInt(alreadyHand[i].toString());
        // The start position is the card's current array index i in a row sized handSize + count,
        // which is the layout this tween slides from.
        startX = stage.getHandCardX(handSize + count, i);

        for (int x = 0; x < allCards.length; x++) {
          // Guards against null slots left in allCards after sorting.
          if (allCards[x] == null) {
            continue;
          }
          if (Integer.parseInt(allCards[x].toString()) == theNumber) {
            int endX = stage.getHandCardX(allCards.length, x);
            addSorted(new MoveTween(stage.getCardSprite(alreadyHand[i]), // 移動間を転がるグラフィック。（途中で切り替えることもある）
                null, // 開始時グラフィック
                startX, // 開始X座標
                endY, // 開始Y座標
                endX, // 終了X座標
                endY, // 終了Y座標
                30 // 所有フレーム数
                ));
          }
        }
      }
    }
  }

  @Override
  protected void onRender(CanvasPainter p) {
    // The table layers are painted first, and super.onRender then draws the queued tweens on top
    // of them.
    stage.drawHandCards(p);
    stage.drawDeck(p);
    stage.drawStats(p);
    super.onRender(p);
  }
}
