/*
 * Draws a 40×50 label holding a filled triangle with a bar along its flat side. The shape points
 * left by default, and points right when flipped by rotating the canvas half a turn about its
 * centre.
 */
package jp.ne.valrevex.android.game.sorairo_garden.party;

import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.TextLabel;

class FacingMarker extends TextLabel {

	private boolean flipped;

	FacingMarker(String text, boolean flipped) {
		super(text, 0, 0, true, null);
		this.flipped = flipped;
		setBorderPad(0, 0);
		width = 40;
		height = 50;
	}

	FacingMarker(boolean flipped) {
		this("", flipped);
	}

	@Override
	protected void draw(CanvasPainter p) {
		int x = left + width / 2;
		int y = top + height / 2;
		if (flipped) {
			// The matrix push is popped at the end, so the rotation only affects this marker.
			p.pushMatrix();
			p.rotate(Math.PI, x, y);
		}
		// Grey when disabled or hovered, otherwise white.
		p.setColor((!enabled || hovered) ? ArgbColor.gray : ArgbColor.white);
		// 三角形を作成
		int[][] arrow = new int[][] { 
				{ 7, -11, 7 },
				{ -15, 0, 15 } };
		// Offsets relative to the centre become absolute coordinates; row 0 holds x values and row
		// 1 holds y values. The apex is at x - 11 and the base is at x + 7.
		for (int i = 0; i < arrow[0].length; i++) {
			arrow[0][i] += x;
			arrow[1][i] += y;
		}
		p.fillPolygonFromArray(arrow);
		p.fillRect(x + 9, y - 15, 2, 30);
		if (flipped) {
			p.popMatrix();
		}
	}
}
