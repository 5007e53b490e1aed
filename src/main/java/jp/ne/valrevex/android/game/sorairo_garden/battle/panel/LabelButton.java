/*
 * A bold localized button with a fixed height, a light orange flat background that callers can
 * replace, and the party screen's 4-pixel frame. draw paints the fill, then the frame, then the
 * text through drawText, which greys the text when the button is disabled.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.StringResolver;

import jp.ne.valrevex.android.game.sorairo_garden.ui.LocalizedButton;

public class LabelButton extends LocalizedButton {

	private ArgbColor backgroundColor;
	
	public LabelButton(String text) {
		super(text);
		//ボタンにする
		StringResolver s = AppRegistry.getSecondaryStrings();
		String lang = s.getStringByName("lang");
		// Spanish, Portuguese and Russian get a 12-point bold font and an 18-pixel height; every
		// other language gets 14 points and 24 pixels.
		if (lang.equals("es") || lang.equals("pt") || lang.equals("ru")) {
			setFont(new FontStyle(FontStyle.BOLD_STYLE, 12));
			//高さ固定
			setHeight(18);
		} else {
			setFont(new FontStyle(FontStyle.BOLD_STYLE, 14));
			//高さ固定
			setHeight(24);
		}
		
		backgroundColor = new ArgbColor(0xf0, 0xd2, 0x96);
		
		// Sets a floor of 100 pixels on the width after the font change; a wider label keeps its
		// own width.
		if (width < 100) {
			setWidth(100);
		}
	}

	@Override
	protected void drawText(CanvasPainter g) {
		g.applyFontSpec(font);
		ArgbColor color;
		if (enabled) {
			color = textColor;
		} else {
			color = new ArgbColor(0xb4, 0xb4, 0xb4);
		}
		g.setColor(color);
		super.drawText(g);
	}

	@Override
	protected void draw(CanvasPainter g) {
		// The box starts one border padding above and left of the text origin, so the fill and
		// frame enclose the padding.
		int x = left - borderPadX;
		int y = top - borderPadY;
		int w = getWidth();
		int h = getHeight();
		//背景膜 フラットデザイン 薄橙
		ArgbColor fill = backgroundColor;
		// When hovered is set, the fill is darkened and the frame colours are reversed, giving a
		// pressed look.
		if (hovered) {
			fill = fill.darker();
		}
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		
		ArgbColor innerColor = PartyScreen.FRAME_LIGHT;
		ArgbColor outerColor = PartyScreen.FRAME_DARK;
		if (hovered) {
			outerColor = PartyScreen.FRAME_LIGHT.darker();
			innerColor = PartyScreen.FRAME_DARK;
		}
		
		int lineWidth = 4;
		
		PartyScreen.drawFrame(g, x, y, w, h, lineWidth, false, outerColor, innerColor);

		drawText(g);
	}

	@Override
	public void setBackground(ArgbColor c) {
		// Only stores the colour for draw to use; the superclass setter is not called.
		backgroundColor = c;
	}
}
