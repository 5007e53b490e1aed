package jp.ne.valrevex.android.game.sorairo_garden.chat;

import app.game.view.ArgbColor;

public class UserInfo
{
	private String userId;
	private String name;
	private int color;
	private String ip;

	public UserInfo(String userId, String name) {
		// The color defaults to the RGB value of ArgbColor.black and the ip to an empty
		// string.
		this(userId, name, ArgbColor.black.getRgb(), "");
	}

	public UserInfo(String userId, String name, int color, String ip) {
		this.userId = userId;
		this.name = name;
		this.color = color;
		this.ip = ip;
	}

	public int getColor() {
		return this.color;
	}
	
	public String getIp() {
		return this.ip;
	}

	public String getName() {
		return this.name;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setName(final String name) {
		this.name = name;
	}
}
