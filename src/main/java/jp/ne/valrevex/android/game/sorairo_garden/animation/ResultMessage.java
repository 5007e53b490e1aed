/*
 * Shows the end-of-game result over the final table and ends itself after 200 updates. The
 * constructor picks the main message, colour and optional sub message. A win also gets a
 * colour-cycling banner sprite. onInit swaps the background music for a result track, onUpdate
 * counts frames and animates the banner, and onRender redraws the table before the text.
 */
package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.StringResolver;
import app.game.view.TextSprite;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Table;

/**
 * 勝敗時の画面表示クラス
 */
public class ResultMessage extends Effect {
  /**
   * Used both for the outcome and for the sub reason. Only WIN selects the winning branch, so any
   * other outcome shows the losing text, and only the two CANNOT_ values set a sub message.
   */
  public static enum ResultType {
    NONE, WIN, LOSE, CANNOT_DISCARD, CANNOT_WIN_CARD
  }

  private static final ArgbColor WIN_COLOR = new ArgbColor(0xFF, 0x8C, 0x00);
  private static final ArgbColor LOSE_COLOR = new ArgbColor(0x00, 0x00, 0xC8);
  private static final FontStyle BIG_FONT = new FontStyle(
      FontStyle.BOLD_STYLE, 44);
  private static final FontStyle SMALL_FONT = new FontStyle(
      FontStyle.BOLD_STYLE, 24);
  private String mainMessage;
  private String subMessage;
  private ArgbColor textColor;
  private int frameCount;
  private Table stage;
  private ResultType result;
  private TextSprite banner;

  public ResultMessage(Table stage, ResultType action,
      ResultType sub) {
    this.stage = stage;
    result = action;
    StringResolver p = AppRegistry.getPrimaryStrings();
    // The empty default lets onRender skip the second line when no sub reason applies.
    subMessage = "";
    if (result == ResultType.WIN) {
      mainMessage = p.getStringByName("you_win");
      textColor = WIN_COLOR;
      // The banner exists only on a win, and a null banner makes onRender draw plain outlined text
      // instead.
      banner = new TextSprite(BIG_FONT, mainMessage,
          true,
          stage.getContentWidth() / 2, 185);
      banner.setColorStep(7, 7, 7);
      banner.setColorCycling(true);
    } else {
      mainMessage = p.getStringByName("you_lose");
      textColor = LOSE_COLOR;
    }
    if (sub == ResultType.CANNOT_DISCARD) {
      subMessage = p.getStringByName("two_win_cannot_discard");
    } else if (sub == ResultType.CANNOT_WIN_CARD) {
      subMessage = p.getStringByName("two_win_cannot_win_card");
    }
  }

  @Override
  protected void onInit() {
    // Stops the current track before starting the result track chosen by the same WIN test.
    AppRegistry.getBgmPlayer().stop();
    if (result == ResultType.WIN) {
      AppRegistry.getBgmPlayer().play("win", false);
    } else {
      AppRegistry.getBgmPlayer().play("lose", false);
    }
  }

  @Override
  protected void onUpdate() {
    if (banner != null) {
      banner.update();
    }

    frameCount++;
    // The equality test calls finish exactly once, on the 200th update.
    if (frameCount == 200) {
      finish();
    }
  }

  @Override
  protected void onRender(CanvasPainter p) {
    stage.drawOpponentHand(p);
    stage.drawHandCards(p);
    stage.drawStats(p);
    stage.drawDeck(p);

    stage.drawOpponentStack(p);
    stage.drawPlayedCardsNow(p);

    // 勝敗メッセージを表示
    p.applyFontSpec(BIG_FONT);
    if (banner == null) {
      p.drawOutlinedText(mainMessage, stage.getContentWidth() / 2,
          185, textColor, ArgbColor.white);
    } else {
      banner.draw(p);
    }
    // The sub line is drawn 40 pixels below the main message in the smaller font.
    if (subMessage.length() != 0) {
      p.applyFontSpec(SMALL_FONT);
      p.setColor(textColor);
      p.drawOutlinedText(subMessage, stage.getContentWidth() / 2, 225, textColor,
          ArgbColor.white);
    }
  }
}
