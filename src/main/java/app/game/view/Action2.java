package app.game.view;

/**
 * Action with no arguments.
 */
public interface Action2 {
    public void run ();
}
