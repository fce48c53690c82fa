package com.gmail.heagoo.apkpermremover;

import android.content.Intent;
import android.view.View;

/**
 * Opens the APK file browser from the main screen.
 */
final class FileListButtonListener implements View.OnClickListener {
	final MainActivity activity;

	FileListButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, FileListActivity.class));
	}

}
