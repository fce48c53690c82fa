/*
 * Click handler for a main-screen button that starts HelpActivity from the activity it was built
 * with.
 */
package com.gmail.heagoo.apkpermremover;

import android.content.Intent;
import android.view.View;

/**
 * Opens the help page from the main screen.
 */
final class HelpButtonListener implements View.OnClickListener {
	/**
	 * Supplies both the Context for the Intent and the activity that starts it.
	 */
	final MainActivity activity;

	HelpButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, HelpActivity.class));
	}

}
