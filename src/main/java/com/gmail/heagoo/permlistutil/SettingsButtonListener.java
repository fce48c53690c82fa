/*
 * When the settings button is clicked, opens the details page of the activity's packageName
 * through AppListActivity.openAppDetails.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;
import android.view.View.OnClickListener;

import com.gmail.heagoo.apkpermremover.AppListActivity;

final class SettingsButtonListener implements OnClickListener {

	final PermRemoveActivity activity;

	SettingsButtonListener(PermRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The installed app's details page.
		AppListActivity.openAppDetails(this.activity, this.activity.packageName);
	}

}
