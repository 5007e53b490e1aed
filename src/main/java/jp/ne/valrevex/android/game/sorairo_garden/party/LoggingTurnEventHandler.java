package jp.ne.valrevex.android.game.sorairo_garden.party;

/**
 * Passes actions, party updates and ticks to the server under this tag and name; start and reset
 * are ignored.
 */
final class LoggingTurnEventHandler extends TurnEventHandler {
	private GameServerRequest logger;
	private String tag;

	public LoggingTurnEventHandler(GameServerRequest logger, String tag, String name, String authorization) {
		super(name, authorization);
		this.logger = logger;
		this.tag = tag;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onAction(int actorIndex, String action, int[] targets) {
		logger.sendFightCommand(tag, getUserId(), actorIndex, action, targets);
	}

	@Override
	void onSideUpdate(Party side) {
		logger.sendMyParty(tag, getUserId(), side);
	}

	@Override
	void onReset() {
	}

	@Override
	void onSeed(long time) {
		logger.sendSeed(tag, getUserId(), time);
	}
}
