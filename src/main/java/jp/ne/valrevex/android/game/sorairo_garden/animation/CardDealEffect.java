/*
 * Slides the cards now on the field off to the left over 30 updates while the hand, deck, stats
 * and opponent hand are redrawn beneath them. onInit snapshots the field into one tween per card,
 * and each update advances them all. finish moves the table to the next round, and only when mine
 * is set does it also run the table's turn handling before marking itself finished.
 */
package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import app.game.view.SyncList;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Card;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Table;

public class CardDealEffect extends Effect {
	private Table table;
	private boolean mine;
	private SyncList<MoveTween> sprites;
	private int frames;
	private Card[] cards;
	private int count;

	public CardDealEffect(Table table, boolean mine) {
		// A count of -1 makes onRender draw the opponent hand from the table instead of a fixed
		// number of backs.
		this(table, mine, -1);
	}

	public CardDealEffect(Table table, boolean mine, int count) {
		this.table = table;
		this.mine = mine;
		this.count = count;
	}

	@Override
	public void finish() {
		table.nextRound();
		if (mine) {
			table.handleTurn(true, true);
		}
		super.finish();
	}

	@Override
	protected void onInit() {
		// The field is read at init time, so init must run before the table's round changes if the
		// old cards are to be shown.
		cards = table.getPlayedCards();
		sprites = new SyncList<MoveTween>();
		int top = table.getPlayedY();
		for (int i = 0; i < cards.length; i++) {
			MoveTween t = new MoveTween(
					table.getCardSprite(cards[i]), null,
					table.getPlayedCardX(cards.length, i), top,
					-78, top, 30 /* frames */);
			// A card with a kicker gets it attached to the same tween, so it moves with the card.
			if (cards[i].kicker != null) {
				t.attach(table, cards[i].kicker);
			}
			sprites.add(t);
		}
	}

	@Override
	protected void onRender(CanvasPainter g) {
		table.drawHandCards(g);
		table.drawDeckStack(g, table.getDeckCount());
		table.drawStats(g);
		// Draws count backs in slots cards.length onward of a layout with count + cards.length
		// slots. For example, count 3 with 2 field cards uses slots 2 to 4 of 5.
		if (count != -1) {
			Sprite icon = table.getBackSprite();
			for (int i = 0; i < count; i++) {
				g.drawImage(icon, table.getHandCardX(count + cards.length, cards.length + i),
						table.getOpponentHandY());
			}
		} else {
			table.drawOpponentHand(g);
		}
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).draw(g);
		}
	}

	@Override
	protected void onUpdate() {
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).advance();
		}
		if (++frames == 30) {
			finish();
		}
	}
}
