/*
 * Lists installed apps through the shared base list activity and, on a tap, opens the permission
 * list screen for that app's installed APK file. The base class gets an InstalledAppProvider as
 * its data source and an AppListAdapter that calls back here for row labels and clicks. A
 * PermListManager is created at the end of onCreate and is then paused, resumed and destroyed in
 * step with the activity.
 */
package com.gmail.heagoo.apkpermremover;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.StringRes;
import com.gmail.heagoo.apkpermremover.util.IntentExtras;
import com.gmail.heagoo.apkpermremover.util.InstalledAppProvider;
import com.gmail.heagoo.applist.AppActionHandler;
import com.gmail.heagoo.applist.AppEntry;
import com.gmail.heagoo.applist.BaseAppListActivity;
import com.gmail.heagoo.applist.AppListAdapter;
import com.gmail.heagoo.permlistutil.ApkPermListActivity;
import com.gmail.heagoo.permlistutil.PermListManager;

public class AppListActivity extends BaseAppListActivity implements
			AppActionHandler {

	private PermListManager permListManager;
	
	/**
	 * Builds an app-details settings intent whose form depends on the API level: Gingerbread and
	 * later take a "package:" URI, Froyo reads the package from the "pkg" extra, and older levels
	 * from the longer extra key.
	 */
	public static void openAppDetails(Context context, String packageName) {
	    Intent intent = new Intent();
	    final int apiVersion = Build.VERSION.SDK_INT;
	    if (apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
	        intent.setAction(
	                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        Uri uri = Uri.fromParts("package", packageName, null);
	        intent.setData(uri);
	    } else { 
	    	// API level 8 and below
	        final String appPkgName = (apiVersion == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setClassName("com.android.settings",
	        		"com.android.settings.InstalledAppDetails");
	        intent.putExtra(appPkgName, packageName);
	    }
	    context.startActivity(intent);
	}
	
	@Override
	public final void onAppClicked(final AppEntry entry) {
		goToReplaceApkPermActivity(entry);
	}
	
	private void goToReplaceApkPermActivity(AppEntry entry) {
		Intent intent = new Intent(this, ApkPermListActivity.class);
		PackageManager pManager = this.getPackageManager();
		try {
			// The installed APK's path comes from sourceDir; if the package is no longer
			// installed, the exception is printed and no screen opens.
			ApplicationInfo appInfo = pManager.getApplicationInfo(entry.packageName, 0);
			IntentExtras.putStringExtra(intent, "apkPath", appInfo.sourceDir);
			IntentExtras.putStringExtra(intent, "packagePath", entry.packageName);
			startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void bindAppLabel(AppEntry entry, TextView view) {
		// Rows show the package name, not the app label.
		view.setText(entry.packageName);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // The title view is looked up right after super.onCreate, so the base class must have set
	    // a layout containing it by then.
	    TextView tv = (TextView) findViewById(IdRes.titleText);
	    tv.setText(StringRes.appListTitle);

		super.initViews(new InstalledAppProvider(this), 
				new AppListAdapter(this, this));
		
		permListManager = PermListManager.create(this, IdRes.managerContainer);
	}
	
    @Override
    public void onDestroy() {
    	permListManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
    	permListManager.pause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	permListManager.resume();
    }
}
