/*
 * Supplies an AppSource with the installed apps that lack the system flag. Each one is wrapped as
 * an AppEntry and the list is sorted with AppComparator. Icons are not loaded here; loadIcon fills
 * them in later through the same PackageManager taken from the context at construction.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gmail.heagoo.applist.AppComparator;
import com.gmail.heagoo.applist.AppEntry;
import com.gmail.heagoo.applist.AppSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides the installed non-system apps from the PackageManager.
 */
public final class InstalledAppProvider implements AppSource {

    private PackageManager packageManager;

    public InstalledAppProvider(Context context) {
        this.packageManager = context.getPackageManager();
    }

    @Override
    public final List loadApps() {
        List result = new ArrayList();
        for (ApplicationInfo ai : packageManager.getInstalledApplications(0)) {
            // A zero FLAG_SYSTEM bit keeps the app. Apps with the bit set are skipped.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result.add(AppEntry.create(packageManager, ai));
            }
        }
        Collections.sort(result, new AppComparator());
        return result;
    }

    @Override
    public final void loadIcon(AppEntry app) {
        // Overwrites the entry's icon field in place, so anyone holding this AppEntry sees the
        // icon.
        app.icon = app.info.loadIcon(packageManager);
    }

}
