/*
 * Declares two callbacks that each receive a JSONObject, one for the connection event and one for
 * each received payload.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import org.json.JSONObject;

public interface MessageListener {
	
	void onConnected(JSONObject json);
	void onReceived(JSONObject json);

}
