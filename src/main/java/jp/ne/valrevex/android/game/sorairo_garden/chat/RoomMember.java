/*
 * Holds one room member's group id, user id, opponent id and Phase state, built from JSON or
 * copied from another member.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import jp.ne.valrevex.android.game.sorairo_garden.DonationConstants.Phase;

import org.json.JSONObject;

public class RoomMember {
	public String groupId;
	public String userId;
	public String opponentId;
	public Phase state = Phase.EMPTY;

	public RoomMember() {
	}

	public RoomMember(JSONObject json) {
		this();
		try {
			groupId = 	json.getString("group_id");
			userId  = 	json.getString("user_id");
			// The integer state indexes Phase.values() directly, so it depends on the enum's
			// declaration order. An out-of-range value throws, the exception is swallowed, and
			// oppo_uid is never read, which leaves opponentId null.
			state = Phase.values()[json.getInt("state")];
			opponentId = json.getString("oppo_uid");
		} catch (final Exception e) {
		}
		// A "-" value is turned into null for both ids.
		if ("-".equals(userId)) {
			userId = null;
		}
		if ("-".equals(opponentId)) {
			opponentId = null;
		}
	}

	public void copyFrom(RoomMember member) {
		this.groupId = member.groupId;
		this.userId = member.userId;
		this.state = member.state;
		this.opponentId = member.opponentId;
	}

}
