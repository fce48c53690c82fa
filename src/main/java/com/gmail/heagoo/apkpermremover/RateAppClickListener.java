/*
 * Handles the exit tap. Unless the user has opted out, it counts taps and may show a rating
 * dialog, and if the dialog is not shown the app's process is killed.
 */
package com.gmail.heagoo.apkpermremover;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.gmail.heagoo.apkpermremover.util.RateDialog;

final class RateAppClickListener implements View.OnClickListener {
	final MainActivity activity;

	RateAppClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		final Context context = this.activity;
		// Get stored variables
		SharedPreferences prefs = context.getSharedPreferences(
			    "rateThisApp", Context.MODE_PRIVATE);
		boolean ignore = prefs.getBoolean("dontShowAgain", false);

		boolean showDialog = false;
		if (!ignore) {
			SharedPreferences.Editor editor = prefs.edit();
			// Example: a stored count of 6 becomes 7 here, and if the first recorded time is 30
			// hours back, 30 h ≥ 24 h shows the dialog and the process stays alive.
			long launchTimes = prefs.getLong("counter", 0) + 1;
			editor.putLong("counter", launchTimes);

			// If first launch, record the time
			Long launchTime = prefs.getLong("firstLaunchTime", 0);
			if (launchTime == 0) {
				launchTime = System.currentTimeMillis();
				editor.putLong("firstLaunchTime", launchTime);
			}

			// Wait at least a day after the first launch before opening
			if (launchTimes >= 7) {
				long timeSinceLaunch = System.currentTimeMillis()
					- launchTime;
				if (timeSinceLaunch >= (24 * 3600000L)) {
					RateDialog.show(context, editor);
					showDialog = true;
				}
			}
			// The editor is committed after RateDialog.show returns, so any edits it made to the
			// editor by then are saved together with the count.
			editor.commit();
		}
		if (!showDialog) { 
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}	
	}

}
