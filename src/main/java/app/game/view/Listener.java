package app.game.view;

/**
 * A callback with two outcomes: one method for confirm, one for cancel.
 */
public interface Listener {
    public void onConfirm ();
    public void onCancel ();    
}
