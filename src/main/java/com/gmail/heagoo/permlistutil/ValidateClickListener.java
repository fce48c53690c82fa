/*
 * Reads the validator and the text from its PopupDialog at click time, so the check sees whatever
 * text the dialog currently holds.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.a.StringRes;

/**
 * Dismiss the dialog when its text is accepted, otherwise show a message
 */
final class ValidateClickListener implements View.OnClickListener {
	
	ValidateClickListener(PopupDialog dialog) {
		this.dialog = dialog;
	}

	final PopupDialog dialog;

	@Override
	public final void onClick(View v) {
		// A rejected value keeps the dialog open so it can be corrected.
		if (dialog.validator.validate(dialog.text)) {
			dialog.dismiss();
		} else {
			Toast.makeText(dialog.context, 
                    StringRes.invalidInput, 
                    Toast.LENGTH_SHORT).show();
		}
	}
}
