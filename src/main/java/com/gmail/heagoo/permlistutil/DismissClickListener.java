/*
 * Click handler that closes the PopupDialog given at construction, whatever view was clicked.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	DismissClickListener(PopupDialog dialog) {
		this.dialog = dialog;
	}

	final PopupDialog dialog;

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
