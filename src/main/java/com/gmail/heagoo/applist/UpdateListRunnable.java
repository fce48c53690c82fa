package com.gmail.heagoo.applist;

import android.view.View;

import java.util.List;

final class UpdateListRunnable implements Runnable {

    final BaseAppListActivity activity;
    final List items;

    UpdateListRunnable(BaseAppListActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void run() {
        // Runs on the UI thread once apps arrive. Shows them, re-enables search and hides the
        // loading view.
        activity.adapter.setItems(items);
        activity.searchEdit.setEnabled(true);
        activity.searchButton.setEnabled(true);
        activity.loadingView.setVisibility(View.GONE);
        activity.listView.requestFocus();
        activity.adapter.notifyDataSetChanged();
    }
}
