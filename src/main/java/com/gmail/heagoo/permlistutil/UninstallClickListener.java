/*
 * Opens the system uninstall screen for the package named by PermRemoveActivity. The debug log
 * runs right after the screen is launched, not after the uninstall finishes.
 */
package com.gmail.heagoo.permlistutil;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

final class UninstallClickListener implements OnClickListener {
	
	final PermRemoveActivity activity;
	
	UninstallClickListener(PermRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// ACTION_DELETE takes a "package:" URI. activity.packageName is appended unchanged.
		Uri uri = Uri.parse("package:" + this.activity.packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		this.activity.startActivity(intent);
		Log.d("DEBUG", "uninstall called!");
	}

}
