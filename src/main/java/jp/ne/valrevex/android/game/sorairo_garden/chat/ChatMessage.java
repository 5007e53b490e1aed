/*
 * Holds one chat message and converts it to and from the server's JSON form and to a tab-separated
 * line. The JSON constructor reads the keys in a fixed order, so a missing or mistyped key stops
 * reading at that point. Fields before it are set, the rest keep their defaults, and the stack
 * trace is printed.
 */
package jp.ne.valrevex.android.game.sorairo_garden.chat;

import app.game.view.Clock;

import org.json.JSONObject;

public class ChatMessage {
	private String groupId;
	private String userId;
	private int color;
	private int fontSize;
	private String ip;
	/**
	 * Starts as a new Clock so that getDate, toJson and toString always have a date to read.
	 * setDate keeps this true by replacing a null argument with a new Clock.
	 */
	private Clock date = new Clock();
	private String messageName;
	private String message;
	private String toUserId;

	public ChatMessage() {
	}

	public ChatMessage(JSONObject json) {
		try {
			setGroupId (json.getString("group_id"));
			setUserId (json.getString("user_id"));
			setToUserId (json.getString("to_user_id"));
			setColor (json.getInt("color"));
			setFontSize (json.getInt("font_size"));
			setIp (json.getString("ip"));
			setDate (new Clock(json.getLong("date")));
			setMessageName (json.getString("message_name"));
			setMessage (json.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getColor() {
		return color;
	}

	public Clock getDate() {
		return date;
	}

	public int getFontSize() {
		return fontSize;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getIp() {
		return ip;
	}

	public String getMessage() {
		return message;
	}

	public String getMessageName() {
		return messageName;
	}

	/**
	 * Puts a "command" entry of "chat" ahead of the message fields. If any put throws, the
	 * exception is swallowed and null is returned instead of a partial object.
	 */
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject()
			.put("command", "chat")
			.put("group_id", getGroupId())
			.put("user_id", getUserId())
			.put("to_user_id", getToUserId())
			.put("color", getColor())
			.put("font_size", getFontSize())
			.put("ip", getIp())
			.put("date", getDate().getTime())
			.put("message_name", getMessageName())
			.put("message", getMessage());
		} catch (Exception e) {
		}
		return json;
	}
	public String getToUserId() {
		return toUserId;
	}
	public String getUserId() {
		return userId;
	}
	public void setColor(int color) {
		this.color = color;
	}

	public void setDate(Clock date) {
		this.date = (date == null)  ? new Clock() : date;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Writes the same fields in the same order as toJson, with the literal "chat" first. A null
	 * string field is appended as the text "null".
	 */
	public String toString() {
		return ErrorCodes.joinWithTab(new String[] {
				"chat",
				getGroupId(),
				getUserId(),
				getToUserId(),
				"" + getColor(),
				"" + getFontSize(),
				getIp(),
				"" + getDate().getTime(),
				getMessageName(),
				getMessage()
		});
	}


}
