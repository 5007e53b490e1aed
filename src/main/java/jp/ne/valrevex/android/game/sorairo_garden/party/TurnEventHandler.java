/*
 * Abstract base for users that receive battle events: start, action, side update, reset and seed.
 * Class initialization constructs one RandomHelper, and three hooks are package-private.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.RandomHelper;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;

public abstract class TurnEventHandler extends UserInfo {
	static {
		new RandomHelper();
	}

	public TurnEventHandler(String name, String displayName) {
		super(name, displayName);
	}

	public abstract void onStart();

	public abstract void onAction(int actorIndex, String command, int[] targets);

	abstract void onSideUpdate(Party side);

	abstract void onReset();

	abstract void onSeed(long seed);
}
