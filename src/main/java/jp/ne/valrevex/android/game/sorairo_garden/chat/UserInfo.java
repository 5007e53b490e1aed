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

	public int getTimestamp() {
		return this.timestamp;
	}
	
	public String getNote() {
		return this.note;
	}

	public String getText() {
		return this.text;
	}
	
	public String getName() {
		return name;
	}

	public void setText(final String text) {
		this.text = text;
	}
}
