/*
 * A TextLabel with outlined text and a border. It is built either from a sprite or from a label
 * and font. The text form uses 16 by 8 padding, white text and dark gray when disabled.
 */
package d.a.a.b.c.screen.widget;

import app.game.view.ArgbColor;
import app.game.view.FontStyle;
import app.game.view.Sprite;
import app.game.view.TextLabel;

public class MenuButton extends TextLabel {
    static {
        new FontStyle(18);
    }

    public MenuButton(Sprite sprite) {
        super(sprite);
        setTextOutlined(true);
        setBordered(true);
    }

    public MenuButton(String label, FontStyle font) {
        // Text buttons start at (-100, -100) until a screen's relayout gives them their real
        // position.
        super(label, -100, -100, true, font);
        setBorderPad(16, 8);
        setTextOutlined(true);
        setTextColor(ArgbColor.white);
        setDisabledTextColor(ArgbColor.darkGray);
        setBordered(true);
    }

    public void setTextOutlined(boolean outlined) {
        textOutlined = outlined;
    }
}
