/*
 * Shows and hides a simple platform alert with a title, a message and one OK button whose label
 * comes from the secondary string table. Both showing and hiding are posted to the activity's UI
 * thread. The dialog built by a show is kept, so a later hide can dismiss it.
 */
package app.game.view;

import android.app.AlertDialog;

public class AlertMessage {
    
    private String title;
    private String message;
    private AlertDialog dialog;
            
    /**
     * Shows only a positive button. name is not used.
     */
    public AlertMessage(String name, String title, String message) {
        this(name, title, message, true);
    }
    
    public AlertMessage(String name, String title, 
            String message, boolean positiveOnly) {        
        this.title = title;
        this.message = message;
    }
        
    public void show(boolean visible) {
        
        if (visible) {
            // The label is looked up on the calling thread before posting, so the secondary
            // strings must already be set in AppRegistry.
            final String okText = AppRegistry.getSecondaryStrings().getStringByName("ok");
            AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    AlertDialog.Builder builder = 
                        new AlertDialog.Builder(AppRegistry.getAppHost().getActivity())
                            .setTitle(title)
                            .setMessage(message)                        
                            .setPositiveButton(okText, null);
                    // A second show overwrites this reference, so only the newest dialog can be
                    // dismissed by show(false).
                    dialog = builder.show();                   
                }
            });
        }
        else {
            // Posted like the show, so it runs after a show that is still waiting on the UI thread.
            AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    // The dialog is null until a show has run, so a hide before any show does
                    // nothing.
                    if (dialog != null) dialog.dismiss();
                }
            });
        }
    }
    
}
