/*
 * Sets up the computer opponent's turn handler. When a side update arrives, it picks an AI by
 * difficulty, takes that AI's party and names each member with a random unused name from
 * comma-separated male or female lists. It then hands the party to the BattleScene. onStart passes
 * the turn to the chosen AI, so onSideUpdate must run before it, because strategy is only set
 * there. Actions, seeds and resets are ignored.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;
import app.game.view.RandomHelper;
import app.game.view.StringResolver;
import app.game.view.SyncList;
import jp.ne.valrevex.android.game.sorairo_garden.ui.DifficultySetting;
import jp.ne.valrevex.android.game.sorairo_garden.d.p.action.AbstractAi;
import jp.ne.valrevex.android.game.sorairo_garden.d.p.action.AdvancedAi;
import jp.ne.valrevex.android.game.sorairo_garden.d.p.action.AutoBattleAction;
import jp.ne.valrevex.android.game.sorairo_garden.d.p.action.SimpleAi;

public class CpuPlayerSetup extends TurnEventHandler {
	protected BattleScene game;
	protected DifficultySetting difficultyProvider;
	/**
	 * Null until onSideUpdate; a difficulty outside the listed cases leaves it unchanged.
	 */
	protected AbstractAi strategy;
	protected RandomHelper random;

	public CpuPlayerSetup(BattleScene game, String name, DifficultySetting difficultyProvider) {
		super(null, name);
		this.game = game;
		this.difficultyProvider = difficultyProvider;
		random = new RandomHelper();
	}

	@Override
	public void onStart() {
		strategy.act();
	}

	@Override
	public void onAction(int who, String action, int[] args) {
	}

	@Override
	void onSeed(long seed) {
	}

	@Override
	public void onSideUpdate(Party aiParty) {
		switch (difficultyProvider.getDifficulty()) {
		case EASY:
			// Every AI is built for the turn manager's first side, with the shared game and random
			// helper.
			strategy = new SimpleAi(game.getTurnManager().getFirstSide(), game, random);
			break;
		case NORMAL:
			strategy = new AutoBattleAction(game.getTurnManager().getFirstSide(), game, random);
			break;
		case HARD:
		case SPECIAL:
			strategy = new AdvancedAi(game.getTurnManager().getFirstSide(), game, random);
			break;
		default:
			break;
		}
		// The incoming party argument is discarded and replaced with the party the chosen AI
		// controls.
		aiParty = this.strategy.getMyParty();
		// Get random names from string resource.
		StringResolver nav = AppRegistry.getPrimaryStrings();
		String[] maleNames = nav.getStringByName("vol_computer_player_names_male").split(",");
		SyncList<String> maleNameList = new SyncList<String>();
		for (int i = 0; i < maleNames.length; i++) {
			maleNameList.add(maleNames[i]);
		}
		String[] femaleNames = nav.getStringByName("vol_computer_player_names_female").split(",");
		SyncList<String> femaleNameList = new SyncList<String>();
		for (int i = 0; i < femaleNames.length; i++) {
			femaleNameList.add(femaleNames[i]);
		}
		Combatant[] members = aiParty.getMembers();
		for (int i = 0; i < members.length; i++) {
			if (members[i].getJob().isMale()) {
				// Each name is removed once picked, so no two members share one; each list must
				// hold at least as many names as members of that sex.
				int nextNameIndex = random.nextInt(maleNameList.size());
				members[i].getStats().setName(maleNameList.removeAt(nextNameIndex));
			} else {
				int nextNameIndex = random.nextInt(femaleNameList.size());
				members[i].getStats().setName(femaleNameList.removeAt(nextNameIndex));
			}
		}

		// The party is handed over only after every member is named.
		game.setOpponentParty(aiParty);

	}

	@Override
	public void onReset() {

	}
}
