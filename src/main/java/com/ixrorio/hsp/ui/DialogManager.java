/*
 * Fills an AlertDialog builder with a title, a message and two buttons, then shows it at once, so
 * it must be called on the UI thread.
 */
package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;

public final class DialogManager {
	private DialogManager() { }

	public static void showAlertDialogWithTwoButtonWithBuilder(AlertDialog.Builder builder, String title, String message,
			String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setNegativeButton(negativeText, negativeListener);
		builder.show();
	}
}
