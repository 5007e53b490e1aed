/*
 * A single no-argument callback; AppRegistry keeps lists of these under integer keys.
 */
package app.game.view;

public interface Action {
    public void run ();
}
