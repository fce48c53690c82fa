package com.gmail.heagoo.applist;

import java.util.List;

/**
 * Where the app list comes from. Both methods run on the loader thread.
 */
public interface AppSource {
	List loadApps();

	void loadIcon(AppEntry app);
}
