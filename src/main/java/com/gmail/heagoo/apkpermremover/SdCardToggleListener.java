package com.gmail.heagoo.apkpermremover;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.a.DrawableRes;
import com.gmail.heagoo.common.StorageVolume;
import com.gmail.heagoo.common.StorageVolumes;

import java.io.File;
import java.util.List;

/**
 * Switches the file browser between internal storage and a removable card. The flag flips on every
 * click.
 */
final class SdCardToggleListener implements View.OnClickListener {

	final FileListActivity activity;

	SdCardToggleListener(FileListActivity fileListActivity) {
		this.activity = fileListActivity;
	}
	
	@Override
	public final void onClick(View view) {
		if (activity.usingSdCard) {
			String path = Environment.getExternalStorageDirectory().getPath();
			activity.fileBrowser.navigateTo(path);
			activity.sdCardIcon.setImageResource(DrawableRes.storageInternal);
		} else {
			String sdPath = getSdcardPath();		
			if (sdPath != null) {
				activity.fileBrowser.navigateTo(sdPath);
			} else {
				Toast.makeText(activity, "Can not find external SD card!", Toast.LENGTH_SHORT).show();
			}
			// The icon and flag switch even when no card path was found, so the next click returns
			// to internal storage.
			activity.sdCardIcon.setImageResource(DrawableRes.storageSdCard);
		}
		activity.usingSdCard = !activity.usingSdCard;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String getSdcardPath() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String internalRoot = Environment.getExternalStorageDirectory().getPath();
            int prefixLen = 0;
            File[] dirs = activity.getExternalFilesDirs(null);
            if (dirs != null) {
            	// The internal files dir is internalRoot followed by an app-specific part;
            	// the same part is cut from the other dirs to get their storage roots
            	// An unmounted volume leaves a null entry, which both loops skip.
            	for (File f : dirs) {
            		if (f == null) {
            			continue;
            		}
            		String dir = f.getPath(); 
            		if (dir.startsWith(internalRoot)) {
            			// For example, root "/storage/emulated/0" and dir
            			// "/storage/emulated/0/Android/data/p/files" give 21. A card dir
            			// "/storage/card/Android/data/p/files" then becomes "/storage/card".
            			prefixLen = dir.length() - internalRoot.length();
            			break;
            		}
            	}
            
            	for (File dir : dirs) {
            		if (dir == null) {
            			continue;
            		}
            		String path = dir.getPath();
            		if (!path.startsWith(internalRoot)) {
						return path.substring(0, path.length()-prefixLen); 
            		}
            	}
            }
        }
		
		// Used before KitKat, or when every files dir lies inside internal storage. Takes the
		// first volume that is removable and not emulated.
		List<StorageVolume> volumes = StorageVolumes.listVolumes();
		for (StorageVolume vol : volumes) {
			if (vol.removable && !vol.emulated) {
				return vol.path;
			}
		}

		return null;
	}

}
