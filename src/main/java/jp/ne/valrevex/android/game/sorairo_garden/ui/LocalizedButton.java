package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Sprite;
import app.game.view.StringResolver;
import app.game.entity.Button;

public class LocalizedButton extends Button {

    private static FontStyle defaultFont2 = new FontStyle(14);
    private boolean shifted;
    private boolean enabled2;

    public LocalizedButton(Sprite sprite) {
        super(sprite);
        enabled2 = true;
    }

    public LocalizedButton(String stringName) {
        super(stringName, -100, -100, defaultFont2);

        StringResolver secondaryTable = AppRegistry.getSecondaryStrings();
        String lang = secondaryTable.getStringByName("lang");
        int bp = 10;
        if (lang.equals("es") || lang.equals("pt") || lang.equals("tr")
                || lang.equals("ru")) {
            setFont(new FontStyle(12));
            bp = 5;
        }
        setBorderPad(bp, 3);
	enabled2 = true;
    }

    @Override
    public boolean isHitAt(double x, double y) {
	if (!enabled2) {
	    return false;
	}
        if (shifted) {
            int bx = this.borderPadY;
            setBorderPadY(bx + 10);
            boolean ok = super.isHitAt(x, y);
            setBorderPadY(bx);
            return ok;
        }
        return super.isHitAt(x, y);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        if (font != null) {
            CanvasPainter painter = AppRegistry.getPainter();
            painter.applyFontSpec(this.font);
            this.width = painter.measureTextWidth(this.text);
        }
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
    }

    public void setActive(boolean e) {
        this.enabled2 = e;
    }

    @Override
    public void render(CanvasPainter painter) {
	if (!enabled2) {
	    return;
	}
	super.render(painter);
    }
}
