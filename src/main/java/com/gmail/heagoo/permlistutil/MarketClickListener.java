/*
 * Opens the store page for the activity's package name with ".pro" appended, for example "a.b"
 * becomes "a.b.pro". It tries the market: scheme first and falls back to the web store URL when no
 * activity can handle it.
 */
package com.gmail.heagoo.permlistutil;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

final class MarketClickListener implements OnClickListener {

	final ApkPermListActivity activity;

	MarketClickListener(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String proPkgName = this.activity.getPackageName() + ".pro";
		String uri = "market://details?id=" + proPkgName;
		Uri uriObj = Uri.parse(uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uriObj);
		try {
			this.activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id=" + proPkgName)));
		}
	}

}
