/*
 * A text label with a check glyph to the left of its text; a press on it flips the checked flag.
 * Width and height are widened from the text size to make room for the glyph. Drawing puts the
 * glyph at the left edge, centered vertically, with the text and optional icon offset to its
 * right.
 */
package app.game.view;

/**
 * A text label with a glyph drawn to the left of the text; a press on it flips the checked
 * flag.
 */
public class Label extends TextLabel {

	protected boolean checked;
	protected Sprite checkedGlyph = new Sprite(ControlIds.CHECK_ON);
	protected Sprite uncheckedGlyph = new Sprite(ControlIds.CHECK_OFF);
	/**
	 * Gap in pixels between glyph and text, counted only when the text is non-empty.
	 */
	protected int padding = 8;

	public Label(String text){
		this(text, -100, -100, false, null);
	}
	
	public Label(String text, int xpos, int ypos, boolean wrap, FontStyle font){
		super(text, xpos, ypos, wrap, font);
		// For an empty or null label, only the glyph width is added, so no stray gap remains.
		this.width += checkedGlyph.getWidth() + (text != null && !text.equals("") ? padding : 0);
		this.height = checkedGlyph.getHeight();
		this.borderPadX = 10;
		this.borderPadY = 6;
	}
	
	@Override
	public boolean checkHitWithState(double xpos, double ypos, boolean state, boolean ignoreVisibility){
		boolean hit = super.checkHitWithState(xpos, ypos, state, ignoreVisibility);
		// Toggles only when this is a press (state true) that hits, and not when the check ignores
		// visibility.
		if (state && hit && !ignoreVisibility){
			setChecked(!isChecked());
		}
		return hit;
	}
	
	@Override
	protected void drawText(CanvasPainter g) {
		int lineHeight = Truncator.truncate(font.getSize() * 1.3);
		int left = this.left + checkedGlyph.getWidth() + padding;
		// Integer division halves the line count first: with 3 lines, lineHeight 20 and height 40,
		// top is this.top + 20 - 1 * 20 / 2 = this.top + 10.
		int top = this.top + height / 2 - Truncator.truncate(lines.length / 2) * lineHeight / 2;
		for (int i = lines.length - 1; i >= 0; i--){
			// Centers each line at half its measured width past left, so in effect the line starts
			// at left.
			g.drawTextCentered(lines[i], left + g.measureTextWidth(lines[i]) / 2, top + i * lineHeight);
		}
	}
	
	@Override
	public void setFont(FontStyle font){
		super.setFont(font);
		// The null check covers calls made before this class's field initializers have run.
		this.width += checkedGlyph != null ? checkedGlyph.getWidth() + (text != null && !text.equals("") ? padding : 0) : 0;
	}
	
	public void setChecked(boolean value){
		checked = value;
	}
	
	public boolean isChecked(){
		return checked;
	}
	
	public void setGlyphs(Sprite checkedGlyph, Sprite uncheckedGlyph){
		this.checkedGlyph = checkedGlyph;
		this.uncheckedGlyph = uncheckedGlyph;
		CanvasPainter g = AppRegistry.getPainter();
		if (font != null){
			g.applyFontSpec(font);
		}
		// Measures the text with the label's font applied, so the new width matches what draw()
		// renders.
		width = g.measureTextWidth(text) + checkedGlyph.getWidth() + (text != null && !text.equals("") ? padding : 0);
		height = checkedGlyph.getHeight();
	}
	
	@Override
	protected void draw(CanvasPainter g){
		if (iconNormal != null){
			if (hovered){
				if (iconHover != null){
					g.drawImage(iconHover, left + checkedGlyph.getWidth(), top);
				}
				else {
					g.drawImage(iconNormal, left + checkedGlyph.getWidth(), top);
				}
			}
			else {
				g.drawImage(iconNormal, left + checkedGlyph.getWidth(), top);
			}
		}
		if (text != null){
			if (font != null){
				g.applyFontSpec(font);
			}
			if (enabled){
				if (textColor != null) g.setColor(textColor);
			}
			else {
				if (disabledTextColor != null) g.setColor(disabledTextColor);
			}
			drawText(g);

		}
		// Each glyph is centered using the checked glyph's height, so both glyphs should be the
		// same size.
		g.drawImage(checked ? checkedGlyph : uncheckedGlyph, left, top + height / 2 - checkedGlyph.getHeight() / 2);
		if (bordered){
			drawBorder(g);
		}
	}

}
