/*
 * Animates one play: each used hand slot's card tweens from the hand row to its field position
 * over 30 frames, finishing on the 31st update. finish then commits the play to the rules and
 * removes the cards from the hand or the opponent's count. It checks whether the player who played
 * is out of cards; if so it ends the game. Otherwise it either clears the field for a cut and
 * keeps the turn, or passes the turn. It queues the matching banners and then a hand or pile
 * animation for the next step.
 */
package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;
import app.game.view.Sprite;
import app.game.view.SyncList;
import app.game.view.AppRegistry;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Card;
import jp.ne.valrevex.android.game.sorairo_garden.cards.CardPlayRules;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Player;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Table;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

public final class TurnEffect extends Effect {
	/**
	 * One flag per hand slot; true marks a card played this turn.
	 */
	private boolean[] used;
	private Table table;
	private CardPlayRules rules;
	private int frameCount;
	private Card[] cards;
	/**
	 * Number of hand slots in the layout the cards move from.
	 */
	private int count;
	private Player opponent;
	private SyncList<MoveTween> sprites;
	private boolean mine;
	private int playedCount;

	public TurnEffect(Table table, CardPlayRules rules, boolean[] used, int count,
			Card[] cards, Player opponent, boolean mine) {
		this.table = table;
		this.rules = rules;
		this.used = used;
		this.count = count;
		this.opponent = opponent;
		this.cards = cards;
		this.mine = mine;
		// playedCount is how many hand slots are played, and sizes the field layout in onInit.
		for (int i = 0; i < this.used.length; i++) {
			if (this.used[i]) {
				playedCount++;
			}
		}
		// Logs whose play this is and the played card labels to standard output.
		System.out.print(mine ? "mine: " : "oppo: ");
		for (int i = 0; i < cards.length; i++) {
			System.out.print(cards[i].label() + " ");
		}
		System.out.println("");
	}

	private final void addSpecialEffects(boolean cut) {
		// Bind, down-bind and eleven-back banners are shown only when the turn passes; a direction
		// reversal banner is shown either way.
		if (!cut) {
			if (rules.isDownBindStarted()) {
				addCardEffect("two_down_bind", "two_bind");
			} else if (rules.isBindStarted()) {
				addCardEffect("two_bind", "two_bind");
			}
			if (rules.isElevenBack()) {
				addCardEffect("two_eleven_back", "two_eleven_back");
			}
		}
		if (rules.isDirectionReversed())
		{
			addCardEffect("two_revolution", "two_revolution");
		}
	}

	private final void addCardEffect(String textKey, String soundName)
	{
		// mine is passed as fromRight, so banners for one's own plays enter from the right.
		BannerEffect banner = new BannerEffect(table, textKey, soundName, mine);
		// In rapid mode no range is set, and the banner draws the table as it now is. Otherwise
		// the opponent's play keeps count backs shown after the played slots.
		if (!table.isRapidModeOn()) {
			banner.setCardRange(mine ? -1 : count, cards);
		}
		table.enqueueEffect(banner);
	}

	/**
	 * A side is out only when both its deck and its hand are empty.
	 */
	private final boolean isOutOfCards(boolean atMe) {
		if (atMe) {
			return (table.getDeckCount() == 0 && table.countHandCards() == 0);
		} else {
			return (opponent.getDeckCount() == 0 && opponent.getHandCount() == 0);
		}
	}

	@Override
	public void finish() {
		if (mine) {
			// The own play passes the hand to the rules, then drops the used slots. The opponent's
			// play passes null and lowers its hand count by the number played.
			rules.tryPlay(cards, table.getHand(), true);
			table.removeFromHand(used);
		} else {
			rules.tryPlay(cards, null, true);
			opponent.subtractHandCount(playedCount);
			opponent.onPlayFinished();
		}

		UserInfo winner;
		ResultMessage.ResultType result;

		// ゲーム終了判定
		if (isOutOfCards(mine)) {
			// If the last play may finish, the player who emptied out wins;
			// otherwise the other side wins with CANNOT_WIN_CARD.
			if (rules.canFinishWith(table.getPlayedCards())) {
				if (mine) {
					winner = table.getClient();
				} else {
					winner = opponent;
				}
				result = ResultMessage.ResultType.NONE;
			} else {
				if (mine) {
					winner = opponent;
				} else {
					winner = table.getClient();
				}
				result = ResultMessage.ResultType.CANNOT_WIN_CARD;
			}

			table.endGame(winner, result);
		}
		// 続行かターン交代か
		else {
			boolean newMine = mine;
			// An eight cut or spade-three cut clears the field and keeps the same player's turn; any other
			// play passes the turn.
			if (rules.isEightCut() || rules.isSpadeThreeCut()) {
				// Built with mine false, so its finish does not run the table's turn handling; for
				// one's own play it draws the opponent hand from the table.
				CardDealEffect effect = new CardDealEffect(table, false,
						mine ? -1 : opponent.getHandCount());
				// Initialized before being pushed so it captures the field cards before nextRound
				// empties them.
				effect.init();
				table.enqueueEffect(effect);
				// The queue order is field-clear animation, then cut banner, then any reversal
				// banner.
				addCardEffect(rules.isSpadeThreeCut() ? "two_s3cut" : "two_8cut", "two_cut");
				addSpecialEffects(true);
				table.nextRound();
				opponent.nextRound(mine);
			} else {
				newMine = !newMine;
				addSpecialEffects(false);
				table.nextTurn();
				opponent.nextTurn();
			}
			// The animation is chosen by who just played, and newMine tells it whose turn follows.
			if (mine) {
				table.addEffect(new HandAnimation(table, opponent, rules, newMine, used));
			} else {
				table.addEffect(new PileAnimation(table, opponent, newMine, used));
			}
		}
		super.finish();
	}

	@Override
	protected void onInit() {
		sprites = new SyncList<MoveTween>();

		// j walks only the played cards, so cards must hold exactly playedCount entries in slot
		// order.
		for (int i = 0, j = 0; i < used.length; i++) {
			if (used[i]) {
				// j is advanced before use, so j - 1 is this card's field index. For example, used
				// {F,T,F,T,F} sends slot 1 to field 0 and slot 3 to field 1 of a 2-card field.
				Sprite src = table.getCardSprite(cards[j++]);
				// Only the opponent's cards carry the back sprite as the tween's second sprite.
				Sprite tg = mine ? null : table.getBackSprite();
				int sx = table.getHandCardX(count, i);
				int sy = mine ? table.getHandY() : table.getOpponentHandY();
				int x = table.getPlayedCardX(playedCount, j - 1);
				int y = table.getPlayedY();
				sprites.add(new MoveTween(src, tg, sx, sy, x, y, 30, MoveTween.Easing.TO_SLOW));
			}
		}
	}

	@Override
	protected void onRender(CanvasPainter g) {
		table.drawDeck(g);
		table.drawStats(g);
		table.drawPlayedCardsNow(g);
		// ----------- PRESERVED CARDS -------------------------------//
		if (!mine) {
			table.drawHandCards(g);
			Sprite icon = table.getBackSprite();
			for (int i = 0; i < count; i++) {
				if (!used[i])
				{
					g.drawImage(icon, table.getHandCardX(count, i), table.getOpponentHandY());
				}
			}
		} else {
			table.drawOpponentHand(g);
			Card[] c = table.getHand();
			for (int i = 0; i < c.length; i++) {
				if (!used[i]) {
					g.drawImage(table.getCardSprite(c[i]), table.getHandCardX(count, i), table.getHandY());
				}
			}
		}
		// ----------- SPRITES ---------------------------------------//
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).draw(g);
		}
	}

	@Override
	protected void onUpdate() {
		// The sound plays on the second update. Because of the post-increment, finish runs on the
		// 31st update, one after the 30-frame tweens end.
		if (frameCount == 1) {
			AppRegistry.getAppHost().queueSoundEffect("two_card");
		}
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).advance();
		}
		if (frameCount++ == 30) {
			finish();
		}
	}

	public Card[] getCards() {
		return cards;
	}
}
