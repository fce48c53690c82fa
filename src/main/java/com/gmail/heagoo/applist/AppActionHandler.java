package com.gmail.heagoo.applist;

import android.widget.TextView;

/**
 * What the screen does with an app: open it, and fill the details line of its row.
 */
public interface AppActionHandler {
	void onAppClicked(AppEntry entry);

	void bindAppLabel(AppEntry entry, TextView view);
}
