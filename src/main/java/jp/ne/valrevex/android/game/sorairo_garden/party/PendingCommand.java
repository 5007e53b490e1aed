package jp.ne.valrevex.android.game.sorairo_garden.party;

/**
 * An opponent command received while an effect is playing, kept until the effect stack is empty.
 */
class PendingCommand {
	/**
	 * Index of the opponent whose command waits until the effect stack is empty.
	 */
	int actorIndex;
	String commandName;
	/**
	 * Kept as passed, not copied: later writes to the caller's array show here.
	 */
	int[] targets;

	PendingCommand(int actorIndex, String commandName, int[] targets) {
		this.actorIndex = actorIndex;
		this.commandName = commandName;
		this.targets = targets;
	}
}
