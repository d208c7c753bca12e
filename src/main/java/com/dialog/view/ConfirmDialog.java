/*
 * Shows a two-button alert whose positive and negative buttons carry labels looked up through Dict
 * and forward clicks to a DialogListener's onCompleted and onCanceled; the buttons exist only once
 * setDialogListener has installed them.
 */
package com.dialog.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weldalio.Dict;

/**
 * Asks the user to confirm an action, with the engine's labels on its buttons.
 */
public class ConfirmDialog extends AlertDialog {

	public interface DialogListener {
		public void onCompleted();

		public void onCanceled();
	}

	public ConfirmDialog(Context ctx) {
		super(ctx);
	}

	/**
	 * Calling this again replaces both buttons, so only the last listener given receives clicks.
	 */
	public void setDialogListener(final DialogListener listener) {
		setButton(BUTTON_POSITIVE, Dict.getString(getContext(), Dict.IDOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onCompleted();
			}
		});
		setButton(BUTTON_NEGATIVE, Dict.getString(getContext(), Dict.IDCANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onCanceled();
			}
		});
	}
}
