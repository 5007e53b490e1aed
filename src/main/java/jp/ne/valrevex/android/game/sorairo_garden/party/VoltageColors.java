/*
 * Holds shared colour constants: named colours, some of which serve as defaults for the saved tint
 * settings, and a twelve-entry palette.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.ArgbColor;

public class VoltageColors {
	static {
		new ArgbColor(120, 80, 80);
	}

	public static final ArgbColor purpleColor = new ArgbColor(100, 0, 200);
	public static final ArgbColor orangeColor = new ArgbColor(255, 140, 0);
	public static final ArgbColor yellowColor = new ArgbColor(255, 255, 120);
	public static final ArgbColor blueColor = new ArgbColor(0, 0, 200);
	/**
	 * VoltageGameScene uses this as the default eye colour when no eye colour is saved.
	 */
	public static final ArgbColor nearBlack = new ArgbColor(1, 1, 1);
	/**
	 * This aliases the shared ArgbColor.blue instance rather than blueColor (0, 0, 200).
	 * loadColorSettings uses it as the default body colour.
	 */
	public static final ArgbColor defaultColor = ArgbColor.blue;

	/**
	 * The palette has twelve entries, and its 4th and 10th entries (indices 3 and 9) are both
	 * (195, 100, 0).
	 */
	public static final ArgbColor[] palette = {
		new ArgbColor(255, 240, 120),// FFF078
		new ArgbColor(255, 255, 254),
		new ArgbColor(132, 132, 132),
		new ArgbColor(160, 100, 0), // A06400
		new ArgbColor(0, 0, 0),
		new ArgbColor(195, 100, 0), // C36400
		new ArgbColor(47, 72, 255), // 2F48FF
		new ArgbColor(64, 149, 0),
		new ArgbColor(240, 240, 240),
		new ArgbColor(195, 100, 0),
		new ArgbColor(255, 102, 0), // FF6600
		new ArgbColor(255, 0, 0),
	};
}
