/*
 * Starts the activity's permission removal when the dialog button is clicked, whichever button it
 * is.
 */
package com.gmail.heagoo.permlistutil;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class DialogConfirmListener implements OnClickListener {
	
	final ApkPermListActivity activity;
	
	DialogConfirmListener(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface diaInterface, int which) {
		activity.startRemoval();
	}

}
