/*
 * Background thread that fetches apps from an AppSource and reports them to an AppListCallback at
 * most twice. The first report sends the list as loaded; the second comes after missing icons are
 * filled in, and only if some were missing. The started flag, checked and set under the object's
 * lock, makes an overlapping call to run on the same instance return at once.
 */
package com.gmail.heagoo.applist;

import java.util.List;

/**
 * Thread-based loader that loads app list and icons asynchronously.
 */
public final class AppListLoader extends Thread {

    private boolean started = false;
    private AppSource provider;
    private AppListCallback callback;

    public AppListLoader(AppSource provider, AppListCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public final void run() {
        synchronized (this) {
            if (started) return;
            started = true;
        }

        List apps = provider.loadApps();
        callback.onAppsLoaded(apps);

        boolean isLoadIcon = false;
        // Icons are loaded into the same list objects already handed to the callback, so the
        // second report passes the same list again.
        for (AppEntry app : (List<AppEntry>) apps) {
            if (app.icon == null) {
                provider.loadIcon(app);
                isLoadIcon = true;
            }
        }

        if (isLoadIcon) {
            callback.onAppsLoaded(apps);
        }

        // Clearing the flag at the end allows this instance's run to do the work again later.
        synchronized (this) {
            started = false;
        }
    }
}
