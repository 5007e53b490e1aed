/*
 * Green filled rectangle widget that can test whether a point lies strictly inside its bounds.
 */
package jp.ne.valrevex.android.game.sorairo_garden.cards;

import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.Widget;

class ClickableBox extends Widget {
    private static final ArgbColor FILL_COLOR = new ArgbColor(0, 130, 0);

    public ClickableBox() {
    }

    @Override
    public void render(CanvasPainter cg) {
        int w = getWidth();
        int h = getHeight();
        cg.setColor(FILL_COLOR);
        cg.fillRect(0, 0, w, h);
    }

    /**
     * Bounds are exclusive, so a point exactly on an edge counts as outside, and a zero width or
     * height contains no point at all.
     */
    public boolean contains(double rx, double ry) {
        if ((this.left < rx) && (rx < this.left + this.width)) {
            if ((this.top < ry) && (ry < this.top + this.height)) {
                return true;
            }
        }
        return false;
    }

}
