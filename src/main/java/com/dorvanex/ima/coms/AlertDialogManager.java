package com.dorvanex.ima.coms;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows the app's alerts: a title, a message and an OK button.
 */
public class AlertDialogManager {
	/**
	 * Holds only the dialog shown last, so Dismiss closes that one and none shown before it.
	 */
	private AlertDialog alertDialog;

	/**
	 * @param status true for a notice, false for an error
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		alertDialog.show();
	}

	/** Dismisses the dialog shown last */
	public void Dismiss() {
		// Needs showAlertDialog to have run first, since alertDialog is null until then.
		alertDialog.dismiss();
	}
}
