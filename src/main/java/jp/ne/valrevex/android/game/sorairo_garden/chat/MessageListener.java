package jp.ne.valrevex.android.game.sorairo_garden.chat;

import org.json.JSONObject;

public interface MessageListener {
	
	/**
	 * Called with a received message payload.
	 */
	void onMessage(JSONObject json);
	/**
	 * Called with a status payload.
	 */
	void onStatus(JSONObject json);

}
