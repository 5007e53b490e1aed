/*
 * The int cast drops the fraction toward zero, so -2.7 gives -2.
 */
package app.game.view;

public abstract class Truncator {
    public static int truncate(double x) {
        return (int)x;        
    }
}
