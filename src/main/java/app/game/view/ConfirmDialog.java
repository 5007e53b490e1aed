/*
 * Shows a two-button confirm dialog on the UI thread and reports the pressed button to a listener.
 * Labels and the listener must be set before showDialog(true); that call builds and shows the
 * dialog, and showDialog(false) dismisses it.
 */
package app.game.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConfirmDialog {
	
	private String title;
	private String message;
	private String positiveLabel;
	private String negativeLabel;
	private Listener listener;
	private AlertDialog dialog;

	public ConfirmDialog(String name, String title, String message) {
		this.title = title;
		this.message = message;
	}
	
	public void setButtonLabels(String positive, String negative){
		this.positiveLabel = positive;
		this.negativeLabel = negative;
	}

	public void setCallback(Listener listener){
		this.listener = listener;
	}
	
	/**
	 * Missing labels are filled from the secondary strings ("ok", "cancel") and kept in the
	 * fields, so later calls reuse them.
	 */
	public void showDialog(boolean on) {
		if (on) {
			if (positiveLabel == null){
				positiveLabel = AppRegistry.getSecondaryStrings().getStringByName("ok");
			}
			if (negativeLabel == null){
				negativeLabel = AppRegistry.getSecondaryStrings().getStringByName("cancel");
			}
			// The dialog must be built on the UI thread. The dialog field is set only once this
			// runnable runs, so a dismiss that comes before then finds nothing to close.
			AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = new AlertDialog.Builder(AppRegistry.getAppHost().getActivity())
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With no listener set, a press just closes the dialog and nothing is
							// notified.
							if (listener != null){
								listener.onConfirm();
							}
						}
					})
					.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null){
								listener.onCancel();
							}
						}
					}).show();
				}
			});
		} 
		else {
			// Dismisses only the most recently built dialog; if it was never shown, nothing
			// happens.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
