package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Player;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Table;

/**
 * Moves cards from the opponent's deck into the opponent's hand row and slides the existing row
 * entries into new slots.
 */
public class PileAnimation extends SpriteListEffect {
  private Table stage;
  private Player opponent;
  private boolean mine;

  public PileAnimation(Table stage, Player opponent,
      boolean mine, boolean[] used) {
    super(stage, mine, used);
    this.stage = stage;
    this.opponent = opponent;
    this.mine = mine;
  }

  @Override
  public void finish() {
    // The hand count is updated only at the end, so onInit reads the count from before the
    // move.
    opponent.drawCards(getCount());
    if (!mine) {
      opponent.startTurn();
    }
    super.finish();
  }

  @Override
  protected void onInit() {
    int count = getCount();
    // The previous layout width uses the requested count, taken before it is capped.
    int prevCount = opponent.getHandCount() + getCount();

    // 引き切れる枚数に設定しなおす
    if (opponent.getDeckCount() < getCount()) {
      setCount(opponent.getDeckCount());
    }
    // This is the row width after the move, counting only the cards that can actually be drawn.
    int arrayCount = opponent.getHandCount() + getCount();

    // 移動元の座標を取得
    int startX = stage.getOpponentStackX(opponent.getDeckCount());
    int startY = stage.getOpponentStackY();
    // 新たに引いたカードの移動アニメーションを追加する
    int endY = stage.getOpponentHandY();
    for (int i = 0; i < getCount(); i++) {
      int endX = stage.getHandCardX(arrayCount, i);

      addSorted(new MoveTween(stage.getBackSprite(), // 移動間を転がるグラフィック。（途中で切り替えることもある）
          null, // 開始時グラフィック
          startX, // 開始X座標
          startY, // 開始Y座標
          endX, // 終了X座標
          endY, // 終了Y座標
          30 // 所有フレーム数
          ));
    }
    // 既に持っているカードの位置を補正する
    for (int i = 0; i < opponent.getHandCount(); i++) {
      // Existing cards are offset by the uncapped count in the old layout and by the capped count
      // in the new one.
      startX = stage.getHandCardX(prevCount, count + i);
      int endX = stage.getHandCardX(arrayCount, getCount() + i);

      addSorted(new MoveTween(stage.getBackSprite(), // 移動間を転がるグラフィック。（途中で切り替えることもある）
          null, // 開始時グラフィック
          startX, // 開始X座標
          endY, // 開始Y座標
          endX, // 終了X座標
          endY, // 終了Y座標
          30 // 所有フレーム数
          ));
    }
  }

  @Override
  protected void onRender(CanvasPainter p) {
    stage.drawOpponentHand(p);
    stage.drawStats(p);
    // The deck stays visible only while some cards remain after this draw.
    if (getCount() < opponent.getDeckCount()) {
      stage.drawDeck(p);
    }
    super.onRender(p);
  }
}
