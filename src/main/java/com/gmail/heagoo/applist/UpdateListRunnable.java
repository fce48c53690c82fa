package com.gmail.heagoo.applist;

import android.view.View;

final class UpdateListRunnable implements Runnable {

    final AppListActivity2 activity;

    UpdateListRunnable(AppListActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runs on the UI thread once apps arrive. Re-enables search and hides the loading view.
        activity.searchEdit.setEnabled(true);
        activity.searchButton.setEnabled(true);
        activity.loadingView.setVisibility(View.GONE);
        activity.listView.requestFocus();
        activity.adapter.notifyDataSetChanged();
    }
}
