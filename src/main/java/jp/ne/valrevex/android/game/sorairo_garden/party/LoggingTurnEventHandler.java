package jp.ne.valrevex.android.game.sorairo_garden.party;

/**
 * Passes actions, party updates and seeds to the server under this group id and name; start and
 * reset are ignored.
 */
final class LoggingTurnEventHandler extends TurnEventHandler {
	private GameServerRequest logger;
	private String groupId;

	public LoggingTurnEventHandler(GameServerRequest logger, String groupId, String name, String displayName) {
		super(name, displayName);
		this.logger = logger;
		this.groupId = groupId;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onAction(int actorIndex, String action, int[] targets) {
		logger.sendFightCommand(groupId, getUserId(), actorIndex, action, targets);
	}

	@Override
	void onSideUpdate(Party side) {
		logger.sendMyParty(groupId, getUserId(), side);
	}

	@Override
	void onReset() {
	}

	@Override
	void onSeed(long seed) {
		logger.sendSeed(groupId, getUserId(), seed);
	}
}
