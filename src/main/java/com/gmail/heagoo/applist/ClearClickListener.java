package com.gmail.heagoo.applist;

import android.view.View;

/**
 * Empties the search field and shows every app again.
 */
final class ClearClickListener implements View.OnClickListener {

    final BaseAppListActivity activity;

    ClearClickListener(BaseAppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.searchEdit.setText("");
        activity.search("");
    }
}
