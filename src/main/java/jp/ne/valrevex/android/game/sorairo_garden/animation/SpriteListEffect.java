/*
 * Base for animations that move a list of tweens over 30 updates on top of the current field, then
 * start the turn for the chosen side. onInit throws here, so a subclass must override it and fill
 * the list through addSorted. count starts as the number of true entries in used, and subclasses
 * may read or replace it.
 */
package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;
import app.game.view.SyncList;
import jp.ne.valrevex.android.game.sorairo_garden.cards.Table;

public class SpriteListEffect extends Effect {
	private SyncList<MoveTween> sprites;
	private int frames;
	private boolean mine;
	private Table table;
	private int count;

	public SpriteListEffect(Table table, boolean mine, boolean[] used) {
		this.table = table;
		this.mine = mine;
		count = 0;
		for (int i = 0; i < used.length; i++) {
			if (used[i]) {
				count++;
			}
		}
		sprites = new SyncList<MoveTween>();
	}

	@Override
	public void finish() {
		// The turn is started before the effect is marked finished.
		table.startTurn(mine);
		super.finish();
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

	/**
	 * After appending, this bubble-sorts the whole list by remainingX ascending, stopping after
	 * the first pass with no swap. Tweens with more horizontal distance left end up later and are
	 * drawn on top. For example, remaining 40, 10, then an added 25 becomes 10, 25, 40.
	 */
	protected void addSorted(MoveTween t) {
		sprites.add(t);

		int x = sprites.size() - 1;
		boolean swapped = true;

		while (x > 0 && swapped) {
			swapped = false;
			for (int i = 0; i < x; i++) {
				if (sprites.get(i + 1).remainingX() < sprites.get(i).remainingX()) {
					MoveTween tmp = sprites.get(i);
					sprites.removeAt(i);
					sprites.insert(i + 1, tmp);
					swapped = true;
				}
			}
			x--;
		}
	}

	protected int getCount() {
		return count;
	}

	protected void setCount(int c) {
		count = c;
	}

	@Override
	protected void onRender(CanvasPainter g) {
		table.drawPlayedCardsNow(g);
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).draw(g);
		}
	}

	@Override
	protected void onInit() {
		throw new AbstractMethodError();
	}
}
