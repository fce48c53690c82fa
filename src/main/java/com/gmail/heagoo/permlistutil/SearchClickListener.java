/*
 * Opens an ACTION_VIEW intent on a Google search URL built from the keywords given at
 * construction. It launches through the dialog's context, then dismisses the dialog.
 */
package com.gmail.heagoo.permlistutil;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Search in the web browser
 */
final class SearchClickListener implements View.OnClickListener {
	
	SearchClickListener(PopupDialog dialog, String keywords) {
		this.dialog = dialog;
		this.query = keywords;
	}

	final PopupDialog dialog;
	
	final String query;

	@Override
	public final void onClick(View v) {
		Uri uri = Uri.parse("http://www.google.com/#q=" + query);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		dialog.context.startActivity(intent);
		dialog.dismiss();
	}
}
