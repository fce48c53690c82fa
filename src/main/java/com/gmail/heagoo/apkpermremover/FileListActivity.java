/*
 * File browser screen for picking an APK from storage, which then opens the permission list screen
 * on that file. FileBrowser fills the list and calls back here for the path label, item icons and
 * file opens. SdCardToggleListener reads and changes the package-visible browser, icon and
 * usingSdCard fields. The folder of the last opened APK is saved and becomes the starting folder
 * next time if it still exists.
 */
package com.gmail.heagoo.apkpermremover;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.util.IntentExtras;
import com.gmail.heagoo.apkpermremover.a.DrawableRes;
import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;
import com.gmail.heagoo.filebrowser.FileBrowser;
import com.gmail.heagoo.filebrowser.FileEntry;
import com.gmail.heagoo.filebrowser.IconResolver;
import com.gmail.heagoo.filebrowser.PathListener;
import com.gmail.heagoo.permlistutil.ApkPermListActivity;
import com.gmail.heagoo.permlistutil.PermListManager;

import java.io.File;

public class FileListActivity extends Activity implements PathListener,
								IconResolver {

	private TextView pathText;
	private ListView fileListView;
	ImageView sdCardIcon;
	/**
	 * False at start; each toggle tap flips it after navigating.
	 */
	boolean usingSdCard = false;

	FileBrowser fileBrowser;
	
	private PermListManager permListManager;

	@Override
	public final Drawable getItemIcon(FileEntry entry) {
		// Directories and non-APK files get no icon.
		if (entry.directory) {
			return null;
		}
		if (entry.name.endsWith(".apk")) {
			// TODO: can we store it globally?
			Resources res = getResources();
			return res.getDrawable(DrawableRes.apkIcon);
		}
		return null;
	}

	@Override
	public final void setCurrentPath(String currentPath) {
		pathText.setText(currentPath);
	}
	
	@Override
	public final boolean openApk(String filePath) {
		if (filePath.endsWith(".apk")) {
			// For "/sdcard/Download/a.apk" the saved folder is "/sdcard/Download"; a path with no
			// slash skips saving but still opens.
			int index = filePath.lastIndexOf('/');
			if (index != -1) {
				String dir = filePath.substring(0, index);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				Editor editor = prefs.edit();
				editor.putString("LastApkDirectory", dir);
				editor.apply();
			}
	
			Intent intent = new Intent(this, ApkPermListActivity.class);
			IntentExtras.putStringExtra(intent, "apkPath", filePath);
			startActivity(intent);
			return true;
		}
		// Returning false reports that the file was not opened here.
		return false;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activityFileList);

		String homeDir;
		homeDir = Environment.getExternalStorageDirectory().getPath();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String dir = prefs.getString("LastApkDirectory", homeDir);
		// A saved folder that has since been removed falls back to the external storage root.
		if (new File(dir).exists()) {
			homeDir = dir;
		}

		pathText = (TextView) findViewById(IdRes.pathText);
		pathText.setText(homeDir);
		fileListView = (ListView) findViewById(IdRes.fileList);
		fileBrowser = new FileBrowser(this,
				fileListView, homeDir, this, this);
		sdCardIcon = (ImageView) findViewById(IdRes.sdCardIcon);
		View sdCardToggle = findViewById(IdRes.sdCardToggle);
		sdCardToggle.setOnClickListener(new SdCardToggleListener(this));

		permListManager = PermListManager.create(this, IdRes.managerContainer);
	}

    @Override
    public void onDestroy() {
    	permListManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
    	// Pause and destroy reach the manager before the superclass call and resume after it, the
    	// reverse of the startup order.
    	permListManager.pause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	permListManager.resume();
    }
}
