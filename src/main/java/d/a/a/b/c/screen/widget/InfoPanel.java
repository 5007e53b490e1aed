/*
 * A panel that shows an icon button with a title, a header line, body lines and an optional action
 * label, all clipped to the panel's rectangle. init must run before setPosition, draw or any hit
 * test, because they all use the title button. setFonts must run before draw. The scroll offset
 * set by setOffset is subtracted when drawing and added to touch points when hit-testing, so the
 * two stay in agreement.
 */
package d.a.a.b.c.screen.widget;

import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.FontStyle;
import app.game.view.Sprite;
import app.game.view.SyncList;
import app.game.view.TextLabel;

class InfoPanel {
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * A scroll offset in pixels. A positive value moves the content up and to the left on screen.
     */
    private int offsetX;
    private int offsetY;
    private String titleText;
    private String headerText;
    private SyncList<String> lines;
    private TextLabel actionLabel;
    private FontStyle titleFont;
    private FontStyle bodyFont;
    private MenuButton titleButton;
    private boolean visible = true;

    public InfoPanel() {
    }

    public int getHeight() {
        return this.height;
    }

    // Hit tests shift the point by the panel's scroll offset first.
    public boolean isButtonHit(double screenX, double screenY) {
        return this.titleButton.isHitAt(screenX + this.offsetX, screenY + this.offsetY);
    }

    public boolean containsPoint(double screenX, double screenY) {
        double px = screenX + this.offsetX;
        double py = screenY + this.offsetY;
        // The test includes all four edges. For example, left 0 and width 100 accept px from 0
        // through 100.
        if (this.left > px || px > this.left + this.width || this.top > py || py > this.top + this.height) {
            return false;
        }
        return true;
    }

    public boolean clickButton(double screenX, double screenY) {
        // The action label is optional. Without it, clicks are never handled.
        if (this.actionLabel == null) {
            return false;
        }
        if (!this.actionLabel.isHitAt(screenX + this.offsetX, screenY + this.offsetY)) {
            return false;
        }
        this.actionLabel.fireClick();
        return true;
    }

    protected void drawContent(CanvasPainter canvas) {
        // draw has already translated by left minus offset. Undoing left and top here leaves only
        // the scroll shift, so the button and label, whose positions are absolute, are drawn where
        // they were placed.
        canvas.translate(-this.left, -this.top);
        this.titleButton.render(canvas);
        TextLabel b = this.actionLabel;
        if (b != null) {
            b.render(canvas);
        }
        canvas.setColor(ArgbColor.white);
        canvas.applyFontSpec(this.titleFont);
        // Text starts 70 px right of the value returned by getCenterX().
        int posX = this.titleButton.getCenterX() + 60 + 10;
        int posY = this.titleButton.getCenterY();
        canvas.drawText(this.titleText, posX, posY + 5);
        canvas.applyFontSpec(this.bodyFont);
        int bodyX = posX + 20;
        // Each body line is 14 px below the last, starting 29 px below the button's centre. With
        // centre y=60, the lines fall at 89, 103, 117.
        for (int i = this.lines.size() - 1; i >= 0; i--) {
            canvas.drawText(this.lines.get(i), bodyX, posY + 29 + i * 14);
        }
        if (b != null) {
            // The action label is moved below the last body line, for example posY+71 with three
            // lines. It has already been rendered this frame, so the new position shows on the
            // next draw.
            b.setTop(posY + 29 + this.lines.size() * 14);
        }
        // The header is drawn 20 px above the button's centre, so it sits above the title.
        canvas.drawText(this.headerText, posX, posY - 20);
        canvas.translate(this.left, this.top);
    }

    public void draw(CanvasPainter canvas) {
        if (this.visible) {
            canvas.pushMatrix();
            canvas.translate(this.left - this.offsetX, this.top - this.offsetY);
            // The clip is one pixel larger than width and height, which matches the inclusive
            // edges in containsPoint.
            canvas.saveAndClipRect(0, 0, this.width + 1, this.height + 1);
            drawContent(canvas);
            canvas.restore();
            canvas.popMatrix();
        }
    }

    public void setFocused(boolean focused) {
        this.titleButton.setHovered(focused);
    }

    public void setSelected(boolean selected) {
        this.titleButton.setEnabled(selected);
        TextLabel b = this.actionLabel;
        if (b != null) {
            b.setEnabled(true);
        }
    }

    public void setFonts(FontStyle title, FontStyle body) {
        this.titleFont = title;
        this.bodyFont = body;
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
        MenuButton menuButton = this.titleButton;
        // The button is centred at half its width plus 10 past left, and 40 px below top. For
        // example, left 100 with a 60 px button gives a centre x of 140 and a left edge of 110.
        menuButton.centerAt(left + (menuButton.getWidth() / 2) + 10, top + 50 + -10);
        TextLabel b = this.actionLabel;
        if (b != null) {
            // The action label starts 10 px to the right of the title button's right edge.
            b.setLeft(this.titleButton.getLeft() + this.titleButton.getWidth() + 10);
        }
    }

    public void init(Sprite icon, String title, String header, SyncList<String> lines, TextLabel button) {
        this.titleButton = new MenuButton(icon);
        this.titleButton.setBorderPad(30, 5);
        this.titleButton.setVisible(true);
        this.titleText = title;
        this.headerText = header;
        this.lines = lines;
        this.actionLabel = button;
    }
}
