package app.game.entity;

/**
 * A view camera: its top-left corner in the world. The size getters always throw a
 * NullPointerException; any caller that reaches them fails.
 */
public class Bounds {
    protected double x;
    protected double y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        throw null;
    }

    public double getHeight() {
        throw null;
    }
}
