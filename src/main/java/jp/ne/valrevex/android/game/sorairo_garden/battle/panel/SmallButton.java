/*
 * A fixed-height label drawn as a flat light orange button with the party frame, used for the
 * skill toggles. Spanish, Portuguese, Turkish and Russian get an 8-point font and other languages
 * 12 points. The width is at least 100 pixels, and each font change shrinks the width by the check
 * glyph. When disabled, the fill fades, the frame turns light grey and the text turns grey.
 */
package jp.ne.valrevex.android.game.sorairo_garden.battle.panel;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Label;
import app.game.view.Sprite;
import app.game.view.StringResolver;

public class SmallButton extends Label {

	public SmallButton(String text) {
		super(text);
		//ボタンにする
		StringResolver s = AppRegistry.getSecondaryStrings();
		String lang = s.getStringByName("lang");
		if (lang.equals("es") || lang.equals("pt")
		 || lang.equals("tr")
		 || lang.equals("ru")) {
			setFont(new FontStyle(8));
		} else {
			setFont(new FontStyle(12));
		}
		//高さ固定
		setHeight(16);
		
		// setFont has already subtracted the glyph width, so this floor applies after that
		// subtraction.
		if (width < 100) {
			setWidth(100);
		}
		setBorderPadX(5);
	}

	@Override
	protected void drawText(CanvasPainter g) {
		g.applyFontSpec(font);
		ArgbColor color;
		// Checked buttons draw grey text like disabled ones; in the skill list that marks a
		// skill already in use.
		if (enabled && !checked) {
			color  = textColor;
		} else {
			color = new ArgbColor(0xb4, 0xb4, 0xb4);
		}
		g.setColor(color);
		g.drawTextCentered(text, left + width / 2, top + height / 2);
	}

	@Override
	public void setFont(FontStyle f) {
		// Each call subtracts the check glyph's width from the width, when a glyph is set.
		super.setFont(f);
		
		//幅を詰める
		Sprite glyph = checkedGlyph;
		if (glyph != null) {
			width -= glyph.getWidth();
		}
	}

	@Override
	protected void draw(CanvasPainter g) {
		int x = left - borderPadX;
		int y = top - borderPadY;
		int w = getWidth();
		int h = getHeight();
		//背景膜 フラットデザイン 薄橙
		ArgbColor c;
		if (enabled) {
			c = new ArgbColor(0xf0, 0xd2, 0x96);
		} else {
			// Same colour as the enabled fill with an alpha of 0x50, so a disabled button looks
			// faded.
			c = new ArgbColor(0xf0, 0xd2, 0x96, 0x50);
		}
		g.setColor(c);
		g.fillRect(x, y, w, h);
		//枠線 パート枠同じく
		PartyScreen.drawFrame(g, x, y, w, h, 4, false, enabled ? PartyScreen.FRAME_DARK : ArgbColor.lightGray, enabled ? PartyScreen.FRAME_LIGHT : ArgbColor.lightGray);

		drawText(g);
	}
}
