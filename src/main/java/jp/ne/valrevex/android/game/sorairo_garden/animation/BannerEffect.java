/*
 * Shows a text banner in a red-bordered white box with a frame sprite above or below it, bobbing
 * vertically for 60 updates and then finishing. Unless dismissed, each render first redraws the
 * table under it: hand, deck, stats, the field cards and the opponent hand. The field and opponent
 * hand come either from the table's current state or from the range given to setCardRange. onInit
 * picks the first direction of motion, and onUpdate plays the sound once before moving the banner.
 */
package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import app.game.view.ArgbColor;
import app.game.view.FontStyle;
import app.game.view.AppRegistry;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Card;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Table;

public class BannerEffect extends Effect {
	private Table table;
	private String text;
	private int frames;
	private int y, startY;
	private double speed;
	private boolean fromRight;
	private String soundName;
	private boolean dismissed;
	/**
	 * -1 means no card range was set, and the opponent hand is drawn from the table.
	 */
	private int cardCount;
	/**
	 * When null, the field is drawn from the table's current played cards.
	 */
	private Card[] cards;

	/**
	 * fromRight selects entry from the right, which flips the speed sign and the mascot side.
	 */
	public BannerEffect(Table table, String textKey, String soundName, boolean fromRight) {
		this.table = table;
		text = AppRegistry.getPrimaryStrings().getStringByName(textKey);
		this.soundName = soundName;
		this.fromRight = fromRight;
		cardCount = -1;
		// startY is kept so the banner can be put back at its resting height when the effect ends.
		y = startY = table.getPlayedY() + 54;
	}

	@Override
	protected void onInit() {
		// Entering from the right starts at -3.5, so the banner first rises; otherwise it starts
		// at +3.5 and first sinks.
		speed = 3.5;
		if (fromRight) {
			speed *= -1;
		}
	}

	@Override
	protected void onRender(CanvasPainter g) {
		if (!dismissed) {
			table.drawHandCards(g);
			table.drawDeckStack(g, table.getDeckCount());
			table.drawStats(g);
			if (cards == null) {
				table.drawPlayedCardsNow(g);
			} else {
				table.drawPlayedCards(g, cards);
			}
			// ----------- PRESERVED CARDS -------------------------------//
			if (cardCount != -1) {
				Sprite icon = table.getBackSprite();
				// Draws backs only for the hand slots after the played ones. For example,
				// cardCount 5 with 2 cards draws 3 backs in slots 2 to 4 of a 5-card layout. This
				// needs cards to be non-null whenever cardCount is not -1.
				for (int i = 0; i < cardCount - cards.length; i++) {
					g.drawImage(icon, table.getHandCardX(cardCount, cards.length + i), table.getOpponentHandY());
				}
			} else {
				table.drawOpponentHand(g);
			}
		}

		g.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 44));

		// The box pads the text by 20 pixels in each dimension. The 3-pixel red border is then
		// drawn as a larger round rect behind it.
		int w = g.measureTextWidth(text) + 20;
		int h = g.getTextHeight() + 20;
		int cx = table.getContentWidth() * 3 / 4;
		int x = cx - w / 2;
		int sy = y - h / 2;

		g.setColor(ArgbColor.red);
		g.fillRoundRect(x - 3, sy - 3, w + 6, h + 6, 5, 5);

		g.setColor(ArgbColor.white);
		g.fillRoundRect(x, sy, w, h, 5, 5);
		g.setColor(new ArgbColor(240, 120, 0));
		g.drawTextCentered(text, cx, y);

		Sprite frame = table.getFrameSprite();
		int ox, oy;
		// From the right, the frame sits just below the box's right end; otherwise it sits just
		// above the left end, with the last flip flag set only in that case.
		if (fromRight) {
			ox = x + w - frame.getWidth() - 10;
			oy = sy + -5 + h + 3 + 1;
		} else {
			ox = x + 10;
			oy = sy - frame.getHeight() + 5 - 3 - 1;
		}

		g.drawFlippedImage(frame, ox, oy, false, !fromRight);
	}

	@Override
	protected void onUpdate() {
		// frames is still 1 on the second update, because the count is bumped at the end of
		// onUpdate.
		if (frames == 1 && soundName != null) {
			AppRegistry.getAppHost().queueSoundEffect(soundName);
		}

		// Speed changes by 0.25 per update until it reaches the opposite extreme, about 28
		// updates. The banner moves one way, slows, and comes back; after that y stays put. y is
		// an int, so each step is truncated by the compound assignment.
		if (fromRight) {
			if (speed < 3.5) {
				y += speed;
				speed += 0.25;
			}
		} else {
			if (-3.5 < speed) {
				y += speed;
				speed -= 0.25;
			}
		}
		// The 60th update resets y and finishes.
		if (++frames == 60) {
			y = startY;
			finish();
		}
	}

	public void setCardRange(int count, Card[] c) {
		cardCount = count;
		cards = c;
	}

	public void setDismissed(boolean b) {
		dismissed = b;
	}
}
