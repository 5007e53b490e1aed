package app.game.view;

import android.app.AlertDialog;

public class AlertMessage {
    
    private String title;
    private String message;
    private AlertDialog dialog;
            
    /**
     * Shows only a positive button. defaultTitle is not used.
     */
    public AlertMessage(String defaultTitle, String title, String message) {
        this(defaultTitle, title, message, true);
    }
    
    public AlertMessage(String defaultTitle, String title, 
            String message, boolean positiveOnly) {        
        this.title = title;
        this.message = message;
    }
        
    /**
     * true builds and shows the dialog on the UI thread. false dismisses the last dialog that was
     * shown.
     */
    public void show2(boolean raw) {
        
        if (raw) {
            final String okText = AppRegistry.getSecondaryNav().getStringByName("ok");
            AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    AlertDialog.Builder builder = 
                        new AlertDialog.Builder(AppRegistry.getAppHost().getActivity())
                            .setTitle(title)
                            .setMessage(message)                        
                            .setPositiveButton(okText, null);
                    dialog = builder.show();                   
                }
            });
        }
        else {
            // Posted like the show, so it runs after a show that is still waiting on the UI thread.
            AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (dialog != null) dialog.dismiss();
                }
            });
        }
    }
    
}
