package com.gmail.heagoo.applist;

import java.util.List;

/**
 * Receives the loaded apps, on the loader thread.
 */
public interface AppListCallback {
	void onAppsLoaded(List items);
}
