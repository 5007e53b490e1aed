package app.game.entity;

/**
 * Both getters always throw a NullPointerException; any caller that reaches them fails.
 */
public class Bounds {
    public double getWidth() {
        throw null;
    }

    public double getHeight() {
        throw null;
    }
}
