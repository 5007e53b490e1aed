package app.game.view;

/**
 * A 2-D point: a screen position or a grid cell (x = column, y = row).
 */
public class Position {

    /**
     * Doubles, so callers truncate them before drawing at pixel coordinates.
     */
    private final double x;
    private final double y;

    public Position(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
