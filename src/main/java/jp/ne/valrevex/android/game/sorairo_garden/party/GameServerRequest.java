/*
 * Builds JSON command messages for loading, saving, sending a battle action and sending the party,
 * and passes each one to the inherited send. Every method catches and ignores any exception, so a
 * failure to build or send a message is silent to the caller.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import org.json.JSONObject;

import jp.ne.valrevex.android.game.sorairo_garden.chat.ErrorCodes;
import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ServerApi;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

public class GameServerRequest extends ServerApi{
	public GameServerRequest(int _roomId, UserInfo _userInfo) {
		super(_roomId, _userInfo);
	}
	void loadGame() {
		try {
			JSONObject root = new JSONObject();
			root.put("command", "load");
			root.put("user_id", UserSession.getUserId());
			// The load request carries only the command name and the current user id.
			send(root);
		}catch(Exception e) {
		}
	}
	
	public void saveGame(int _saveNumber, Party _party) {
		// Guests never save: the method returns before any message is built.
		if(UserSession.isGuest())return;
		try {
			JSONObject root = new JSONObject();
			root.put("command", "save");
			root.put("user_id", UserSession.getUserId());
			root.put("save_number", _saveNumber);
			root.put("party", _party.encodeMembers());
			root.put("save_date", _party.getSaveDate());
			root.put("party_memo", _party.getMemo());
			send(root);
		}catch(Exception e) {
		}
	}

	public void sendFightCommand(String _groupId, String _oppoUid, int _myIndex, String _command, int[] _targetIds) {
		try {
			JSONObject root = new JSONObject();
			root.put("command", "fight_command");
			root.put("group_id", _groupId);
			root.put("user_id", UserSession.getUserId());
			root.put("oppo_uid", _oppoUid);
			root.put("fighter_id", _myIndex);
			root.put("fight_command", _command);
			// 対象者の送信用文字列
			root.put("target_ids", (_targetIds.length == 0 ? "" : ErrorCodes.joinInts(_targetIds, ",")));
			send(root);
		}catch(Exception e) {
		}
		
	}

	// 自分のパーティーを送信する
	void sendMyParty(String _groupId, String _oppoUid, Party _party) {
		try {
			JSONObject root = new JSONObject();
			root.put("command", "my_party");
			root.put("group_id", _groupId);
			root.put("user_id", UserSession.getUserId());
			root.put("oppo_uid", _oppoUid);
			root.put("party", _party.encodeMembers());
			// The colors are sent as their getRgb values together with the encoded party members.
			root.put("face_color", _party.getFaceColor().getRgb());
			root.put("body_color", _party.getBodyColor().getRgb());
			root.put("eye_color", _party.getEyeColor().getRgb());
			send(root);
		}catch(Exception e) {
		}
	}
}
