/*
 * Lets the player edit face, body and eye colours, kept as three red-green-blue arrays of 0–255
 * values that onReset reads from integer settings. The part arrows cycle selectedPart through 0–2,
 * and the palette swatches overwrite all three channels of the selected part. Plus and minus
 * change one channel by 1 and start a hold timer; after 500 ms, onUpdate turns the hold into steps
 * of 5. onDraw dims the parent scene, then paints a preview figure in the current colours. Decide
 * packs each array into an opaque colour, writes and flushes the settings, asks the parent to
 * reload them and closes.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.GradientShader;
import app.game.view.Stopwatch;
import app.game.view.Truncator;
import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;
import jp.ne.valrevex.android.game.sorairo_garden.event.MultiplayerScene;

/**
 * Overlay that edits the face, body and eye colours on top of the scene that opened it, and saves
 * them to the settings on "decide".
 */
public class ColorPickScene extends MultiplayerScene {
	/**
	 * 0 selects face, 1 body, and any other value eye in adjustChannel, onDraw and the palette
	 * handler; the arrow handlers keep it within 0..2.
	 */
	private int selectedPart;
	/**
	 * Each colour array holds red, green and blue at indexes 0, 1 and 2; adjustChannel keeps every
	 * entry within 0..255.
	 */
	private int[] faceColor;
	private int[] bodyColor;
	private int[] eyeColor;
	/**
	 * Slot 0 has no fixed colour: updatePalette gives it the default of the selected part, and it
	 * is the only swatch with its arrow shown.
	 */
	private ColorMarker[] paletteButtons;
	private LocalizedButton decideButton;
	/**
	 * Zero means the labels have not been measured yet; onDraw fills it once with the widest of
	 * the three part labels.
	 */
	private int labelWidth;
	private FacingMarker nextPartButton;
	private FacingMarker prevPartButton;
	private FacingMarker redUpButton;
	private FacingMarker redDownButton;
	private FacingMarker greenUpButton;
	private FacingMarker greenDownButton;
	private FacingMarker blueUpButton;
	private FacingMarker blueDownButton;
	/**
	 * Set on touch down and all cleared on any touch up; onUpdate checks them from red-up to
	 * blue-down and repeats only the first that is set.
	 */
	private boolean redUpHeld;
	private boolean redDownHeld;
	private boolean greenUpHeld;
	private boolean greenDownHeld;
	private boolean blueUpHeld;
	private boolean blueDownHeld;
	/**
	 * Zero means no plus or minus button is held; otherwise it holds the Stopwatch time of the
	 * press.
	 */
	private long lastPressTime;
	private MultiplayerScene parentScene;

	public ColorPickScene(MultiplayerScene parent) {
		// Stored before reset() because onDraw paints this parent scene first on every frame.
		parentScene = parent;
		reset();
	}

	/**
	 * Changes one channel of the selected part and clamps the sum. For example, 253 + 5 = 258
	 * becomes 255, and 3 - 5 = -2 becomes 0.
	 */
	private final void adjustChannel(int channel, int delta) {
		int[] colors = null;
		if (selectedPart == 0) {
			colors = faceColor;
		} else if (selectedPart == 1) {
			colors = bodyColor;
		} else {
			colors = eyeColor;
		}
		int updated = colors[channel] + delta;
		if (255 < updated) {
			updated = 255;
		} else if (updated < 0) {
			updated = 0;
		}
		colors[channel] = updated;
	}

	@Override
	protected void onReset() {
		nextPartButton = new FacingMarker(true);
		prevPartButton = new FacingMarker(false);
		redUpButton = new FacingMarker("+", true);
		redDownButton = new FacingMarker("-", false);
		greenUpButton = new FacingMarker("+", true);
		greenDownButton = new FacingMarker("-", false);
		blueUpButton = new FacingMarker("+", true);
		blueDownButton = new FacingMarker("-", false);

		addComponent(nextPartButton);
		addComponent(prevPartButton);

		addComponent(redUpButton);
		addComponent(redDownButton);
		addComponent(greenUpButton);
		addComponent(greenDownButton);
		addComponent(blueUpButton);
		addComponent(blueDownButton);
		int faceRgb = loadFaceColor();
		faceColor = new int[3];
		// The masks drop the alpha byte. For example, 0xFF336699 splits into 51, 102 and 153.
		faceColor[0] = (faceRgb & 0xff0000) >>> 16;
		faceColor[1] = (faceRgb & 0x00ff00) >>> 8;
		faceColor[2] = (faceRgb & 0x0000ff);
		// Get body color from settings
		int bodyRgb = loadBodyColor();
		bodyColor = new int[3];
		bodyColor[0] = (bodyRgb & 0xff0000) >>> 16;
		bodyColor[1] = (bodyRgb & 0x00ff00) >>> 8;
		bodyColor[2] = (bodyRgb & 0x0000ff);
		// Get eye color from settings
		int eyeRgb = loadEyeColor();
		eyeColor = new int[3];
		eyeColor[0] = (eyeRgb & 0xff0000) >>> 16;
		eyeColor[1] = (eyeRgb & 0x00ff00) >>> 8;
		eyeColor[2] = (eyeRgb & 0x0000ff);
		// Ten swatches fill two rows of five in onLayout; slot 0 starts with no colour until
		// updatePalette sets one on the next line.
		ArgbColor[] colors = new ArgbColor[] { null, ArgbColor.white, ArgbColor.black, ArgbColor.gray,
				ArgbColor.red, new ArgbColor(0, 180, 0), ArgbColor.blue, new ArgbColor(185, 80, 120),
				ArgbColor.yellow, new ArgbColor(255, 0, 235) };
		paletteButtons = new ColorMarker[colors.length];
		for (int i = 0; i < paletteButtons.length; i++) {
			paletteButtons[i] = new ColorMarker(colors[i]);
			if (i == 0) {
				paletteButtons[i].setArrowVisible(true);
			}
			addComponent(paletteButtons[i]);
		}
		updatePalette();
		addComponent(decideButton = new LocalizedButton(AppRegistry.getSecondaryStrings().getStringByName("decide")));
		relayout();
	}

	@Override
	protected void onLayout() {
		// Minus buttons sit at +40 and plus buttons at +240, with the value text at +140 between
		// them (drawn in onDraw); rows are at y 120, 190 and 260 for red, green and blue.
		redUpButton.centerAt(drawWidth / 2 + 240, 120);
		redDownButton.centerAt(drawWidth / 2 + 40, 120);
		greenUpButton.centerAt(drawWidth / 2 + 240, 190);
		greenDownButton.centerAt(drawWidth / 2 + 40, 190);

		blueUpButton.centerAt(drawWidth / 2 + 240, 260);
		blueDownButton.centerAt(drawWidth / 2 + 40, 260);

		for (int i = 0; i < paletteButtons.length; i++) {
			// For example, i = 7 gives x = drawWidth/2 + 20 + 2*60 = drawWidth/2 + 140 and y =
			// 1*50 + 330 = 380.
			int x = drawWidth / 2 + 20 + (i % 5) * 60;
			int y = Truncator.truncate(i / 5) * 50 + 330;
			paletteButtons[i].centerAt(x, y);
		}
		decideButton.centerAt(drawWidth / 2, 440);
	}

	@Override
	protected void onDraw(CanvasPainter g) {
		// The parent is painted first and then covered by black at alpha 200, so the editor
		// appears over a darkened view of it.
		parentScene.draw(g);
		g.setColor(new ArgbColor(0, 0, 0, 200));
		g.fillRect(0, 0, drawWidth, drawHeight);
		// w is the column centre for the part label and the preview figure: 190 pixels left of the
		// screen centre.
		int w = drawWidth / 2 - 70 - 120;
		g.setColor(ArgbColor.white);
		g.applyFontSpec(new FontStyle(FontStyle.BOLD_STYLE, 24));
		String face = AppRegistry.getPrimaryStrings().getStringByName("vol_color_face");
		String body = AppRegistry.getPrimaryStrings().getStringByName("vol_color_body");
		String eye = AppRegistry.getPrimaryStrings().getStringByName("vol_color_eye");
		if (labelWidth == 0) {
			labelWidth = Math.max(Math.max(g.measureTextWidth(face), g.measureTextWidth(body)),
					g.measureTextWidth(eye));
		}
		// The arrows are placed 30 pixels beyond half the widest label, so they stay put when the
		// label changes between parts.
		nextPartButton.centerAt(w + labelWidth / 2 + 30, 170);
		prevPartButton.centerAt(w - labelWidth / 2 - 30, 170);
		int[] colors = null;
		String part = face;
		if (selectedPart == 0) {
			part = face;
			colors = faceColor;
		} else if (selectedPart == 1) {
			part = body;
			colors = bodyColor;
		} else {
			part = eye;
			colors = eyeColor;
		}

		g.drawTextCentered(part, w, 170);
		g.applyFontSpec(new FontStyle(24));
		int sliderMargin = 80;

		g.setColor(ArgbColor.red);
		g.drawTextCentered(colors[0] + "", drawWidth / 2 + 140, 120);
		g.setColor(ArgbColor.green);
		g.drawTextCentered(colors[1] + "", drawWidth / 2 + 140, 190);

		g.setColor(new ArgbColor(80, 80, 255));
		g.drawTextCentered(colors[2] + "", drawWidth / 2 + 140, 260);

		// The backdrop starts 310 pixels left of centre, is 240 wide and runs from y 220 to 400,
		// with a vertical green gradient; the shader is cleared afterwards so later fills use
		// plain colours.
		int backX = drawWidth / 2 - 70 - 240;
		int backWidth = sliderMargin * 2 + 80;
		g.setColor(new ArgbColor(255, 200, 152));
		ArgbColor startColor = new ArgbColor(146, 216, 104);
		ArgbColor endColor = new ArgbColor(87, 198, 29);
		g.setShader(new GradientShader(backX, 200 + 20, startColor, backX, 200 + 180 + 20, endColor));
		g.fillRect(backX, 200 + 20, backWidth, 180);
		g.setShader(null);

		// The body is drawn before the face, so the face oval (y 245–335) covers the top of the
		// body, which starts at y 320.
		g.setColor(new ArgbColor(bodyColor[0], bodyColor[1], bodyColor[2]));
		// Draw body
		int bodyCenter = w;
		int bodyTop = 320;
		int[][] points = new int[2][];
		points[0] = new int[] { bodyCenter - 27, bodyCenter - 42, bodyCenter - 61, bodyCenter - 57,
				bodyCenter - 43, bodyCenter - 40, bodyCenter - 28, bodyCenter - 5 };
		points[1] = new int[] { bodyTop, bodyTop + 7, bodyTop + 25, bodyTop + 31, bodyTop + 31, bodyTop + 25,
				bodyTop + 15, bodyTop + 12 };
		g.fillPolygonFromArray(points);
		// Mirror the points to draw the other half
		for (int i = 0; i < points[0].length; i++) {
			// Reflects each x about bodyCenter as 2*bodyCenter - x; for example, bodyCenter - 27
			// becomes bodyCenter + 27.
			points[0][i] = bodyCenter - (points[0][i] - bodyCenter);
		}
		g.fillPolygonFromArray(points);

		// This rectangle spans 24 pixels on each side of bodyCenter and joins the two mirrored
		// upper halves.
		g.fillRect(bodyCenter - 24, bodyTop + 6, 48, 24);
		points[0] = new int[] { bodyCenter - 24, bodyCenter - 34, bodyCenter - 40, bodyCenter - 20,
				bodyCenter - 14, bodyCenter };
		points[1] = new int[] { bodyTop + 30, bodyTop + 37, bodyTop + 52, bodyTop + 52, bodyTop + 37,
				bodyTop + 30 };
		g.fillPolygonFromArray(points);
		for (int i = 0; i < points[0].length; i++) {
			points[0][i] = bodyCenter - (points[0][i] - bodyCenter);
		}
		g.fillPolygonFromArray(points);
		// Two 36×12 blocks placed symmetrically: one from bodyCenter - 48 to - 12, the other from
		// + 12 to + 48.
		g.fillRect(bodyCenter - 18 - 30, bodyTop + 48, 36, 12);
		g.fillRect(bodyCenter + 12, bodyTop + 48, 36, 12);

		// Draw face
		g.setColor(new ArgbColor(faceColor[0], faceColor[1], faceColor[2]));
		// A circle of diameter 90 centred at (w, 290).
		g.fillOval(w - 45, 245, 90, 90);
		g.setColor(new ArgbColor(eyeColor[0], eyeColor[1], eyeColor[2]));
		g.fillRect(bodyCenter - 24 - 6, 277, 12, 12);
		g.fillRect(bodyCenter + 8 - 6, 277, 12, 12);

		g.setColor(ArgbColor.black);
		g.drawLine(bodyCenter - 24, 314, bodyCenter + 8, 314);

	}

	@Override
	public boolean onTouchUp(double x, double y, int index) {
		// Any release cancels every held button and the repeat timer, so lifting the finger stops
		// auto-repeat.
		redUpHeld = redDownHeld = false;
		greenUpHeld = greenDownHeld = false;
		blueUpHeld = blueDownHeld = false;
		lastPressTime = 0;
		return true;
	}

	@Override
	public boolean onTouchDown(double x, double y, int index) {
		// Hits are tested in a fixed order (decide, part arrows, plus and minus, then palette),
		// and only the first match acts.
		if (decideButton.isHitAt(x, y)) {
			// Every channel is within 0..255, so the shifted bytes never overlap; with alpha
			// forced to 0xff, {51, 102, 153} packs to 0xFF336699.
			int rgb = 0xff000000 | faceColor[0] << 16 | faceColor[1] << 8 | faceColor[2];
			game.setIntSetting("vol_face_color", rgb);
			rgb = 0xff000000 | bodyColor[0] << 16 | bodyColor[1] << 8 | bodyColor[2];
			game.setIntSetting("vol_body_color", rgb);
			rgb = 0xff000000 | eyeColor[0] << 16 | eyeColor[1] << 8 | eyeColor[2];
			game.setIntSetting("vol_eye_color", rgb);
			game.flushSettings();
			((VoltageGameScene) parentScene).loadColorSettings();
			close();
		} else if (prevPartButton.isHitAt(x, y)) {
			// Wraps from face back to eye (0 to 2); updatePalette then resets swatch 0 to the new
			// part's default.
			selectedPart--;
			if (selectedPart < 0) {
				selectedPart = 2;
			}
			updatePalette();
		} else if (nextPartButton.isHitAt(x, y)) {
			// Wraps from eye to face (2 to 0).
			selectedPart++;
			if (2 < selectedPart) {
				selectedPart = 0;
			}
			updatePalette();

		} else if (redUpButton.isHitAt(x, y)) {
			// One press gives an immediate step of 1; lastPressTime and the held flag arm the
			// auto-repeat in onUpdate.
			adjustChannel(0, 1);
			lastPressTime = Stopwatch.now();
			redUpHeld = true;
		} else if (redDownButton.isHitAt(x, y)) {
			adjustChannel(0, -1);
			lastPressTime = Stopwatch.now();
			redDownHeld = true;
		} else if (greenUpButton.isHitAt(x, y)) {
			adjustChannel(1, 1);
			lastPressTime = Stopwatch.now();
			greenUpHeld = true;
		} else if (greenDownButton.isHitAt(x, y)) {
			adjustChannel(1, -1);
			lastPressTime = Stopwatch.now();
			greenDownHeld = true;
		} else if (blueUpButton.isHitAt(x, y)) {
			adjustChannel(2, 1);
			lastPressTime = Stopwatch.now();
			blueUpHeld = true;
		} else if (blueDownButton.isHitAt(x, y)) {
			adjustChannel(2, -1);
			lastPressTime = Stopwatch.now();
			blueDownHeld = true;
		} else {
			// A swatch hit copies its RGB into the selected part and returns true; a touch that
			// hits nothing returns false as unhandled.
			for (int i = 0; i < paletteButtons.length; i++) {
				if (paletteButtons[i].isHitAt(x, y)) {
					int rgb = paletteButtons[i].getColor().getRgb();
					int[] colors = null;
					if (selectedPart == 0) {
						colors = faceColor;
					} else if (selectedPart == 1) {
						colors = bodyColor;
					} else {
						colors = eyeColor;
					}
					colors[0] = (rgb & 0xff0000) >>> 16;
					colors[1] = (rgb & 0x00ff00) >>> 8;
					colors[2] = (rgb & 0x0000ff);
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onUpdate() {
		// Example: holding red plus from 100, the value becomes 101 at once, then rises by 5 on
		// every even frame once 500 ms have passed, stopping at 255.
		if (lastPressTime != 0) {
			long pressDuration = Stopwatch.now() - lastPressTime;
			if (500 < pressDuration) {
				// Repeat the adjustment every other frame while a plus or minus button is held.
				if ((frameCount % 2) == 0) {
					if (redUpHeld) {
						adjustChannel(0, 5);
					} else if (redDownHeld) {
						adjustChannel(0, -5);
					} else if (greenUpHeld) {
						adjustChannel(1, 5);
					} else if (greenDownHeld) {
						adjustChannel(1, -5);
					} else if (blueUpHeld) {
						adjustChannel(2, 5);
					} else if (blueDownHeld) {
						adjustChannel(2, -5);
					}
				}
			}
		}
	}

	/**
	 * The VoltageColors values passed here are the same ones updatePalette puts into swatch 0 for
	 * each part.
	 */
	private final int loadFaceColor() {
		return game.getIntSetting("vol_face_color", VoltageColors.yellowColor.getRgb());
	}

	private final int loadBodyColor() {
		return game.getIntSetting("vol_body_color", VoltageColors.defaultColor.getRgb());
	}

	private final int loadEyeColor() {
		return game.getIntSetting("vol_eye_color", VoltageColors.nearBlack.getRgb());
	}

	/**
	 * Swatch 0 always shows the default colour of the selected part, so tapping it restores that
	 * default.
	 */
	private final void updatePalette() {
		if (selectedPart == 0) {
			paletteButtons[0].setColor(VoltageColors.yellowColor);
		} else if (selectedPart == 1) {
			paletteButtons[0].setColor(VoltageColors.defaultColor);
		} else {
			paletteButtons[0].setColor(VoltageColors.nearBlack);
		}
	}
}
