/*
 * Wraps one packed 32-bit Android color int, built from channel values through Color.argb or taken
 * as given. Named opaque presets, per-channel getters, a darker variant and channel-wise equality
 * all read that single int.
 */
package app.game.view;

import android.graphics.Color;

public class ArgbColor {
	
	public static ArgbColor white = new ArgbColor(255, 255, 255);
	public static ArgbColor black = new ArgbColor(0, 0, 0);
	
	public static ArgbColor gray = new ArgbColor(128, 128, 128);
	public static ArgbColor lightGray = new ArgbColor(192, 192, 192);
	public static ArgbColor darkGray = new ArgbColor(64, 64, 64);
	public static ArgbColor red = new ArgbColor(255, 0, 0);
	public static ArgbColor yellow = new ArgbColor(255, 255, 0);
	public static ArgbColor green = new ArgbColor(0, 255, 0);
	public static ArgbColor blue = new ArgbColor(0, 0, 255);
	public static ArgbColor orange = new ArgbColor(255, 200, 0);

	static {
		new ArgbColor(255, 175, 175);
		new ArgbColor(0, 255, 255);
	}
	
	/**
	 * Packed in Android's order: alpha in the top byte, then red, green and blue.
	 */
	private final int argb;
	
	public ArgbColor(int argb){
		this.argb = argb;
	}
	
	public ArgbColor(int r, int g, int b){
		// Alpha is fixed at 0xFF, so every color made this way, including all the presets, is
		// fully opaque.
		argb = Color.argb(0xFF, r, g, b);
	}
	
	/**
	 * Parameters arrive as r, g, b, a but are passed to Color.argb alpha first, which is the order
	 * it expects.
	 */
	public ArgbColor(int r, int g, int b, int a){
		argb = Color.argb(a, r, g, b);
	}
	
	/**
	 * Scales each color channel by 0.7 and truncates while keeping alpha, so white (255) becomes
	 * 178 per channel.
	 */
	public ArgbColor darker(){
		int a = getAlpha();
		int r = Math.max((int)(getRed() * 0.7), 0);
		int g = Math.max((int)(getGreen() * 0.7), 0);
		int b = Math.max((int)(getBlue() * 0.7), 0);
		return new ArgbColor(r, g, b, a);
	}
	
	public int getAlpha(){
		return Color.alpha(argb);
	}

	public int getBlue(){
		return Color.blue(argb);
	}

	public int getArgb(){
		return argb;
	}

	public int getGreen(){
		return Color.green(argb);
	}
	
	@Override
	public boolean equals(Object obj){
		if (this == obj) return true;
		
		if (!(obj instanceof ArgbColor)){
			return false;
		}
		ArgbColor color = (ArgbColor)obj;
		// Compares the four channels one by one, so two instances built from the same values are
		// equal.
		return Color.red(argb) == Color.red(color.getArgb()) && 
			   Color.green(argb) == Color.green(color.getArgb()) &&
			   Color.blue(argb) == Color.blue(color.getArgb()) &&
			   Color.alpha(argb) == Color.alpha(color.getArgb());
	}
	
	public int getRgb(){
		return argb;
	}

	public int getRed(){
		return Color.red(argb);
	}
}
