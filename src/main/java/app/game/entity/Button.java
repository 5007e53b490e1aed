/*
 * Draws a text label styled as a button, with an optional rounded gradient bevel behind it. The
 * text constructors pad the box, set black text and turn the bevel on. The draw method paints the
 * bevel first and then lets the inherited label draw on top, using the hovered and enabled flags
 * it inherits.
 */
package app.game.entity;

import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.GradientShader;
import app.game.view.ArgbColor;
import app.game.view.Sprite;
import app.game.view.TextLabel;

public class Button extends TextLabel {

	/* ================================================== Default attributes */

	public static final FontStyle defaultFont = new FontStyle(FontStyle.SERIF_ID, FontStyle.BOLD_STYLE, 18);
	public static final ArgbColor defaultBackground = new ArgbColor(140, 140, 140);

	/* ================================================== Variables */

	protected ArgbColor highlightColor;
	protected ArgbColor bevelShadowColor;
	protected boolean bevelEnabled;

	/* ================================================== Constructors */

	public Button(Sprite spr) {
		this(spr, 0, 0);
	}

	public Button(Sprite spr, int left, int top) {
		super(spr, left, top, true);

		// No padding here, and bevelEnabled is not set in this constructor, so it keeps Java's
		// default of false and draw skips the bevel.
		setBorderPad(0, 0);
		setBorderColor(defaultBackground);

		highlightColor = new ArgbColor(255, 240, 240);
		bevelShadowColor = new ArgbColor(180, 180, 180);
	}

	public Button(String text, int left, int top) {
		this(text, left, top, defaultFont);
	}

	public Button(String text, int left, int top, FontStyle font) {
		super(text, left, top, true, font);
		// The bevel grows past the text box by these amounts on each side, so a width of 60
		// becomes 96 wide.
		setBorderPad(18, 8);
		setTextColor(ArgbColor.black);
		setBordered(true);
		setBorderColor(defaultBackground);

		bevelEnabled = true;

		highlightColor = new ArgbColor(255, 240, 240);
		bevelShadowColor = new ArgbColor(180, 180, 180);
	}

	/* ================================================== Methods */

	protected void drawBevel(CanvasPainter painter) {
		ArgbColor c0, c1;
		c0 = highlightColor;
		c1 = bevelShadowColor;
		// When hovered or disabled, both gradient ends darken, so the
		// pressed or disabled look comes from the same colours.
		if (hovered || !enabled) {
			// The same darkened pair serves both the hover state and the disabled state.
			c0 = c0.darker();
			c1 = c1.darker();
		}
		painter.setShader(new GradientShader(
				left, top - borderPadY, c0,
				left, top + height + borderPadY * 2, c1
		));
		// The box is the label bounds plus the padding all round, with 6 by 6 corner arcs.
		painter.fillRoundRect(left - borderPadX, top - borderPadY, width + borderPadX * 2, height + borderPadY * 2, 6, 6);
		painter.setShader(null);
	}

	@Override
	protected void draw(CanvasPainter painter) {
		if (bevelEnabled)
			drawBevel(painter);

		// This is called after the bevel so the label content paints over it.
		super.draw(painter);
	}

}
