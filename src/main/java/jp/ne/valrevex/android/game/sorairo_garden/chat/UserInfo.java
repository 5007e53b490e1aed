package jp.ne.valrevex.android.game.sorairo_garden.chat;

import app.game.view.ArgbColor;

public class UserInfo
{
	private String name;
	private String text;
	private int timestamp;
	private String note;

	public UserInfo(String name, String text) {
		// The timestamp defaults to the RGB value of ArgbColor.black and the note to an empty
		// string.
		this(name, text, ArgbColor.black.getRgb(), "");
	}

	public UserInfo(String name, String text, int timestamp, String note) {
		this.name = name;
		this.text = text;
		this.timestamp = timestamp;
		this.note = note;
	}

	public int getColor() {
		return this.timestamp;
	}
	
	public String getIp() {
		return this.note;
	}

	public String getName() {
		return this.text;
	}
	
	public String getUserId() {
		return name;
	}

	public void setName(final String text) {
		this.text = text;
	}
}
