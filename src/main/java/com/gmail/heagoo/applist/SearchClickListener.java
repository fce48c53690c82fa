/*
 * Runs a search with the trimmed text from the search box. It first shows a short toast when both
 * the new text and the previous query are empty.
 */
package com.gmail.heagoo.applist;

import android.view.View;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.a.StringRes;

final class SearchClickListener implements View.OnClickListener {

    final BaseAppListActivity activity;

    SearchClickListener(BaseAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String text = activity.searchEdit.getText().toString().trim();
        if (activity.currentQuery.equals("") && text.equals("")) {
            Toast.makeText(activity, StringRes.emptySearch, Toast.LENGTH_SHORT).show();
        }
        // The search still runs after the toast, so an empty query lists every app.
        activity.search(text);
    }
}
