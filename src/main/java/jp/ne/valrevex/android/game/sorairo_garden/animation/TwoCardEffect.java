/*
 * Animates the deal with 27 card backs. They start at staggered negative x values and advance 27
 * pixels per update until each is clamped at the opponent stack's base x. Every moving card is
 * also drawn mirrored along the deck row. Cards that have arrived are counted and drawn as stacks
 * of that size. When all have arrived, finish stops the looping sound, sets up the deck and queues
 * a pile animation followed by a hand animation, with all five slots marked used.
 */
package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;
import app.game.view.AppRegistry;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Card;
import jp.ne.valrevex.android.game.sorairo_garden.cards.CardPlayRules;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Player;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Table;

public final class TwoCardEffect extends Effect {
	private int[] positions;
	private Table table;
	private Card[] cards;
	private Player player;
	private CardPlayRules rules;
	private int frames;
	private boolean mine;

	public TwoCardEffect(Table table, Card[] cards, Player player, CardPlayRules rules, boolean mine) {
		this.table = table;
		this.cards = cards;
		this.player = player;
		this.rules = rules;
		this.mine = mine;
	}

	private final int getLimit() {
		return table.getOpponentStackBaseX();
	}

	@Override
	public void finish() {
		AppRegistry.getAppHost().getSoundPlayer().stopSound("two_card");
		table.initDeck(cards);
		// All five hand slots are flagged used for both follow-up animations.
		boolean[] used = new boolean[5];
		for (int i = 0; i < 5; i++) {
			used[i] = true;
		}
		table.addEffect(new PileAnimation(table, player, mine, used));
		// This hand animation gets null in the opponent's place.
		table.addEffect(new HandAnimation(table, null, rules, mine, used));
		super.finish();
	}

	@Override
	protected void onInit() {
		positions = new int[27];
		for (int i = 0; i < positions.length; i++) {
			// Each start is one card width further left plus a growing gap. For example, i = 0
			// gives -78, i = 1 gives -158, and i = 2 gives -239, since i * 5 / 2 uses integer
			// division.
			positions[i] = -(i + 1) * 78 - i * 5 / 2;
		}
	}

	@Override
	protected void onRender(CanvasPainter g) {
		int limit = getLimit();
		int count = 0;
		for (int i = 0; i < positions.length; i++) {
			if (positions[i] == limit) {
				count++;
			}
		}
		if (count > 0) {
			table.drawDeckStack(g, count);
			table.drawStack(g, count);
		}

		int top = table.getOpponentStackY();
		int bottom = table.getDeckY();

		for (int i = 0; i < positions.length; i++) {
			// Only cards strictly between -78 and the limit are drawn, so arrived cards appear
			// only in the stacks. The copy's x mirrors the position across the content width.
			if (-78 < positions[i] && positions[i] < limit) {
				g.drawImage(table.getBackSprite(), positions[i], top);
				g.drawImage(table.getBackSprite(), table.getContentWidth() - positions[i] - 78, bottom);
			}
		}
	}

	@Override
	protected void onUpdate() {
		// The sound is queued with the flag true on the second update, and finish stops it by
		// name.
		if (frames == 1 && !isFinished()) {
			AppRegistry.getAppHost().queueSound("two_card", true);
		}
		int limit = getLimit();
		// Stays 1 only if every card ends this step exactly at the limit; overshoot is clamped
		// back to the limit first.
		int finished = 1;
		for (int i = 0; i < positions.length; i++) {
			if (positions[i] != limit) {
				positions[i] += 27;
				if (limit < positions[i]) {
					positions[i] = limit;
				} else if (positions[i] < limit) {
					finished = 0;
				}
			}
		}
		if (finished != 0) {
			finish();
		}

		// frames keeps counting even on the update that calls finish.
		frames++;
	}
}
