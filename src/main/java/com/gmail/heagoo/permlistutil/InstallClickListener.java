/*
 * Handles the install button by asking PermRemoveActivity to install its output APK, and logs a
 * debug line before doing so.
 */
package com.gmail.heagoo.permlistutil;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

final class InstallClickListener implements OnClickListener {
	
	final PermRemoveActivity activity;
	
	InstallClickListener(PermRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.d("DEBUG", "will call installApk!");
		// Hands activity.outApkPath to the activity to install.
		this.activity.installApk(this.activity.outApkPath);
	}

}
