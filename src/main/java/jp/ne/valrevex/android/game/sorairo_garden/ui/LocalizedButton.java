/*
 * Button that can be switched inactive, in which case it neither draws nor reports hits. The text
 * variant shrinks its font and padding for some languages.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.AppRegistry;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Sprite;
import app.game.entity.Button;

public class LocalizedButton extends Button {

    /**
     * Default font passed to the base constructor of every text button.
     */
    private static FontStyle buttonFont = new FontStyle(14);
    private boolean shifted;
    private boolean active;

    public LocalizedButton(Sprite sprite) {
        super(sprite);
        active = true;
    }

    public LocalizedButton(String text) {
        super(text, -100, -100, buttonFont);

        // The secondary string table's "lang" entry picks the sizing. For es, pt, tr and ru the
        // font drops from 14 to 12 and the first padding value drops from 10 to 5.
        String lang = AppRegistry.getSecondaryStrings().getStringByName("lang");
        int bp = 10;
        if (lang.equals("es") || lang.equals("pt") || lang.equals("tr")
                || lang.equals("ru")) {
            setFont(new FontStyle(12));
            bp = 5;
        }
        setBorderPad(bp, 3);
	active = true;
    }

    @Override
    public boolean isHitAt(double x, double y) {
	if (!active) {
	    return false;
	}
        // When shifted, the hit test runs with the vertical border padding raised by 10. The old
        // value is then restored, so drawing is unchanged.
        if (shifted) {
            int padY = this.borderPadY;
            setBorderPadY(padY + 10);
            boolean ok = super.isHitAt(x, y);
            setBorderPadY(padY);
            return ok;
        }
        return super.isHitAt(x, y);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // The width is re-measured from the new text with the button's font on the shared painter.
        if (font != null) {
            CanvasPainter painter = AppRegistry.getPainter();
            painter.applyFontSpec(this.font);
            this.width = painter.measureTextWidth(this.text);
        }
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void render(CanvasPainter painter) {
	if (!active) {
	    return;
	}
	super.render(painter);
    }
}
