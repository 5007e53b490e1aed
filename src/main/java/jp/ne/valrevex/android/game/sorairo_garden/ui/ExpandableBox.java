/*
 * Colored 40 by 40 tile drawn as a rounded rectangle that darkens while hovered. When it is marked
 * expanded, a circular arrow in a contrasting color is drawn over it.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.TextLabel;

public class ExpandableBox extends TextLabel {

    private ArgbColor color;
    private boolean expanded;

    public ExpandableBox(ArgbColor color) {
        super("", 0, 0, true, null);
        this.color = color;
        setBorderPad(0, 0);
        width = 40;
        height = 40;
    }

    public ArgbColor getColor() {
        return color;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void draw(CanvasPainter painter) {
        painter.setColor(this.hovered ? color.darker() : color);
        int r = 6;
        painter.fillRoundRect(this.left, this.top, width, height, r, r);
        if (expanded) {
            // This is a reference comparison, so only the shared black constant gets a white mark,
            // and every other color gets a black one.
            if (color == ArgbColor.black) {
                painter.setColor(ArgbColor.white);
            } else {
                painter.setColor(ArgbColor.black);
            }
            painter.pushStrokeWidth();
            painter.setStrokeWidth(3.0f);

            int cx = this.left + width / 2;
            // cy sits 10 above the centre, so the 20 by 20 arc box spanning cy to cy+20 is centred
            // on the tile.
            int cy = this.top + height / 2 - 10;
            int len = 4;
            int thickness = 5;

            // The arc starts at 180 degrees and sweeps 270, leaving a quarter of the circle open.
            // The two lines from (cx-3, cy) form an arrowhead at the top of the circle.
            painter.strokeArc(cx - 10, cy, 20, 20, 180, 270);
            painter.drawLine(cx - 3, cy, cx - 3 + len, cy - thickness);
            painter.drawLine(cx - 3, cy, cx - 3 + len, cy + thickness);
            painter.popStrokeWidth();
        }
        // The border is drawn last so it sits above the fill and the mark.
        drawBorder(painter);
    }

}
