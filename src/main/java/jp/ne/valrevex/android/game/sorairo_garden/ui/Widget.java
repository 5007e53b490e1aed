/*
 * Base for drawable items with an integer position and size. draw translates the painter to (x, y)
 * and clips to width by height. It then lets drawContent paint in local coordinates and restores
 * the clip and the matrix in reverse order.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.CanvasPainter;

public class Widget {

    protected int x, y, width, height;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Edges are inclusive, so x 10 and width 20 accept px from 10 through 30.
     */
    public boolean containsPoint(double px, double py) {
        if (x <= px && px <= x + width && y <= py && py <= y + height) {
            return true;
        }
        return false;
    }

    /**
     * The base version throws a NullPointerException, so every subclass that is drawn must
     * override it.
     */
    protected void drawContent(CanvasPainter painter) {
        throw null;
    }

    public void draw(CanvasPainter painter) {
        painter.pushMatrix();
        painter.translate(x, y);
        painter.saveAndClipRect(0, 0, width, height);
        drawContent(painter);
        painter.restore();
        painter.popMatrix();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
