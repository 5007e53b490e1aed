package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;
import app.game.view.MathUtils;
import app.game.view.Sprite;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Card;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Table;

/**
 * Moves a sprite from a start point to an end point over duration frames. When initialImage is set,
 * it also squeezes the sprite horizontally so it looks like a card being flipped.
 */
public class MoveTween {

  enum Easing {
    LINEAR, TO_SLOW
  }

  private Sprite image;
  private Sprite initialImage;

  private int startX;
  private int startY;
  private int endX;
  private int endY;
  private int currentX;
  private int currentY;
  private int duration;
  private int frame;
  private Easing easing;

  private Card overlay;
  private Table stage;

  public MoveTween(Sprite image, // 移動間を転がるグラフィック。（途中で切り替えることもある）
      Sprite initialImage, // 開始時グラフィック（途中で切り替えることもある）
      int startX, // 開始X座標
      int startY, // 開始Y座標
      int endX, // 終了X座標
      int endY, // 終了Y座標
      int duration // 所有フレーム数
      ) {
    this(image, initialImage, startX, startY, endX, endY, duration, Easing.LINEAR);
  }

  public MoveTween(Sprite image, // 移動間を転がるグラフィック。（途中で切り替えることもある）
      Sprite initialImage, // 開始時グラフィック（途中で切り替えることもある）
      int startX, // 開始X座標
      int startY, // 開始Y座標
      int endX, // 終了X座標
      int endY, // 終了Y座標
      int duration, // 所有フレーム数
      Easing easing // イージングタイプ
      ) {
    this.image = image;
    this.initialImage = initialImage;
    this.startX = startX;
    this.currentX = startX;
    this.startY = startY;
    this.currentY = startY;
    this.endX = endX;
    this.endY = endY;
    this.duration = duration;
    this.easing = easing;
  }

  // min から max までの整数の合計
  private final int sumRange(int min, int max) {
    int r = 0;
    for (int i = max; i >= min; i--) {
      r += i;
    }
    return r;
  }

  void advance() {
    switch (easing) {
    case LINEAR: {
      // 距離を時間で割ったぶんだけ進める
      currentX = startX
          + frame * (endX - startX) / duration;
      currentY = startY
          + frame * (endY - startY) / duration;
      break;
    }
    case TO_SLOW:
    {
      // 徐々にゆっくりになる

      // 減らす残り距離の比率を、最大の時間で割ったぶんだけ進める
      int f = frame;
      f++;
      // Clamping one frame early jumps straight to the end when a single step remains, and frame
      // beyond duration is clamped to duration.
      if (duration < f || duration - f == 1) {
        f = duration;
      }

      // The weight sums duration-f..duration over 0..duration, so each step is shorter than the
      // last. With duration 4 and f 1 it is (3+4)/10, which is 70% of the distance.
      currentX = startX + Truncator.truncate(
          sumRange(duration - f, duration) * (endX - startX)
              / (double) sumRange(0, duration));
      currentY = startY + Truncator.truncate(
          sumRange(duration - f, duration) * (endY - startY)
              / (double) sumRange(0, duration));
    }
    // TO_SLOW has no break and falls through to this empty default before the frame counter
    // advances.
    default: {

    }
    }
    // Frame stops at duration, so extra calls keep the tween at its final position.
    if (frame < duration) {
      frame++;
    }
  }

  /**
   * 現在のX座標からの終着点までの残り距離を得る
   */
  int remainingX() {
    return MathUtils.absInt(endX - currentX);
  }

  void draw(CanvasPainter p) {
    // 開始時グラフィックがない＝プレーンな移動と解釈
    if (initialImage == null) {
      p.drawImage(image, currentX, currentY);

      // カード移動であればカードを書く
      if (overlay != null) {
        stage.drawCardLabel(p, overlay, currentX, currentY, 78, 16, 14);
      }
    }
    // 開始時グラフィックがある＝カードがめくれあがって変化すると解釈
    else {
      // 横方向の拡大縮小率を算出（０～１．０の間）
      int half = duration / 2;
      double ratio;
      Sprite drawImage;
      // 前半は開始時グラフィックで変化しつつ、ズームアウトさせる
      if (frame < (duration / 2)) {
        // In the first half the ratio shrinks from 1 toward 0. In the second half it grows back,
        // capped at 1.
        ratio = (double) half - frame;
        ratio = ratio / half;
        drawImage = initialImage;
      }
      // 後半は移動グラフィックがあればそれをズームインさせる
      else {
        double d = (double) frame - (duration / 2);
        d += 1.0;
        ratio = (half < d) ? half : d;
        ratio = ratio / half;
        drawImage = (image != null) ? image : initialImage;
      }

      // 縮小後も中央に揃うよう、描画X座標を補正する
      int dx = currentX;
      double w = initialImage.getWidth();
      // The offset is based on initialImage's width for both halves, so image is centred as
      // though it were the same width.
      dx += (Truncator.truncate(w - (initialImage.getWidth() * ratio))) / 2;

      // The scale is applied around (dx, currentY), so only the width changes and that point stays
      // fixed.
      p.pushMatrix();
      p.translate(dx, currentY);
      p.scale(ratio, 1.0);
      p.translate(-dx, -currentY);
      p.drawImage(drawImage, dx, currentY);
      p.popMatrix();
    }
  }

  /**
   * Once attached, a plain move also draws the card's label through the stage.
   */
  void attach(Table stage, Card card) {
    this.stage = stage;
    this.overlay = card;
  }
}
