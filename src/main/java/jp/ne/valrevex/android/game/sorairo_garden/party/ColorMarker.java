/*
 * Draws a 40×40 rounded colour swatch that darkens on hover and can show a circular arrow, drawn
 * over the swatch in contrast with its colour.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.TextLabel;

class ColorMarker extends TextLabel {
	private ArgbColor color;
	private boolean arrowVisible;

	ColorMarker(ArgbColor color) {
		super("", 0, 0, true, null);
		this.color = color;
		setBorderPad(0, 0);
		width = 40;
		height = 40;
	}

	public ArgbColor getColor() {
		return color;
	}
	public void setColor(ArgbColor color) {
		this.color = color;
	}

	public void setArrowVisible(boolean flag) {
		arrowVisible = flag;
	}

	@Override
	protected void draw(CanvasPainter p) {
		// When hovered the swatch is drawn darker than its stored colour.
		p.setColor(hovered ? color.darker() : color);
		p.fillRoundRect(left, top, width, height, 6, 6);

		if (arrowVisible) {
			// This is a reference comparison, so only the shared ArgbColor.black instance gets a
			// white arrow; a separately built black gets a black one.
			if (color == ArgbColor.black) {
				p.setColor(ArgbColor.white);
			} else {
				p.setColor(ArgbColor.black);
			}
			
			// Pushing and later popping the stroke width keeps the 3-pixel width from leaking into
			// drawBorder and later painting.
			p.pushStrokeWidth();
			p.setStrokeWidth(3.0f);

			int x = left + width / 2;
			int y = top + height / 2;
			// Shifting y up by 10 centres the 20-pixel arc's box on the swatch centre.
			y -= 10;
			p.strokeArc(x - 10, y, 20, 20, 180, 270);
			
			// These two short strokes from (x - 3, y), near the top of the circle, form the
			// arrowhead.
			p.drawLine(x - 3, y, x - 3 + 4, y - 5);
			p.drawLine(x - 3, y, x - 3 + 4, y + 5);
			
			p.popStrokeWidth();
		}

		drawBorder(p);
	}
}
