/*
 * Sends hit-and-blow numbers to the server as JSON commands. Both methods build the same fields
 * (group, own user id, opponent id, number) and differ only in the command name. The user id comes
 * from UserSession, not from a parameter.
 */
package jp.ne.valrevex.android.game.sorairo_garden.hitandblow;

import jp.ne.valrevex.android.game.sorairo_garden.chat.UserInfo;
import jp.ne.valrevex.android.game.sorairo_garden.ui.ServerApi;
import jp.ne.valrevex.android.game.sorairo_garden.ui.UserSession;

import org.json.JSONObject;

public class NumberSender extends ServerApi {
    public NumberSender(int roomId, UserInfo user) {
        super(roomId, user);
    }

    public void sendMyNumber(String groupId, String opponentId, String number) {
        try {
            JSONObject json = new JSONObject();
            json.put("command", "my_number");
            json.put("group_id", groupId);
            json.put("user_id", UserSession.getUserId());
            json.put("oppo_uid", opponentId);
            json.put("number", number);
            // Any exception from building or sending is caught and ignored, so callers never see a
            // failure.
            send(json);
        } catch (Exception exception) {
        }
    }

    public void sendNumber(String groupId, String opponentId, String number) {
        try {
            JSONObject json = new JSONObject();
            json.put("command", "number");
            json.put("group_id", groupId);
            json.put("user_id", UserSession.getUserId());
            json.put("oppo_uid", opponentId);
            json.put("number", number);
            send(json);
        } catch (Exception exception) {
        }
    }
}
