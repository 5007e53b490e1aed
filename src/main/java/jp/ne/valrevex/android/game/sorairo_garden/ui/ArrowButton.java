/*
 * Draws a fixed 40 by 50 button as a filled triangle with a thin bar beside it. It is grey when
 * disabled or hovered and white otherwise. A flipped button is rotated half a turn about its
 * centre, so the arrow points the other way.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.TextLabel;

public class ArrowButton extends TextLabel {

	// フィールド
	private boolean flipped; // 横向き反転

	// コンストラクタ
	public ArrowButton(String text, boolean flipped) {
		super(text, 0, 0, true, null);
		this.flipped = flipped;
		setBorderPad(0, 0);
		width = 40;
		height = 50;
	}

	@Override
	protected void draw(CanvasPainter painter) {
		int x = this.left + this.width / 2;
		int y = this.top + this.height / 2;
		if (flipped) {
			painter.pushMatrix();
			painter.rotate(Math.PI, x, y);
		}
		
		painter.setColor((enabled && !hovered) ? ArgbColor.white : ArgbColor.gray);
		// Corner offsets from the centre, with row 0 holding x and row 1 holding y. The apex sits
		// at x -11 and the base at x 7, so an unflipped arrow points toward smaller x. The bar
		// drawn below spans x 9 to 11 beside the base.
		int[][] xy = { { 7, -11, 7 }, { -15, 0, 15 } };
		for (int i = 0; i < xy[0].length; i++) {
			xy[0][i] += x;
			xy[1][i] += y;
		}
		painter.fillPolygonFromArray(xy);
		painter.fillRect(x + 9, y - 15, 2, 30);
		
		if(flipped){
			painter.popMatrix();
		}
	}

}
