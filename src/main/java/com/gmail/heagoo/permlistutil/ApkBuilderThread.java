/*
 * Builds a modified copy of the APK on a background thread and reports the outcome to the
 * activity's remover handler. It reads the old manifest from the temp directory, removes the
 * sections the activity chose, and writes the edited manifest beside it. It then signs the
 * original APK into the temp directory's New.apk, swapping in the edited manifest and any image
 * replacements. Message 0 means success; message 1 means failure, and getErrorMessage() then holds
 * the reason.
 */
package com.gmail.heagoo.permlistutil;

import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.gmail.heagoo.apkedit.ManifestEditor;
import com.gmail.heagoo.apkedit.sign.ApkSigner;
import com.gmail.heagoo.common.FileUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ApkBuilderThread extends Thread {
	
	/**
	 * Output path of the signed APK. It is assigned at the start of run() and stays set even when
	 * signing fails.
	 */
	String newApkPath;
	WeakReference<PermRemoveActivity> activityRef;
	/**
	 * Set to true at the end of run(), after either the success or the failure message has been
	 * sent.
	 */
	private boolean finished = false;
	
	private String tempDirectory;
	private String errorMessage;
	
	public ApkBuilderThread(PermRemoveActivity activity) {
		this.activityRef = new WeakReference<PermRemoveActivity>(activity);
	}
	
	public final String getErrorMessage() {
		return errorMessage;
	}
	
	@Override
	public final void run() {
		final PermRemoveActivity activity = activityRef.get();
		AssetManager asset = activity.getAssets();
		try {
			// Both manifest paths and the output path are built by appending names directly to
			// this directory string.
			tempDirectory = FileUtil.getDirectoryPath(activity, "tmp");
			newApkPath = tempDirectory + "New.apk";
			String oldApkPath = activity.apkPath;
			
			// Modify AndroidManifest.xml
			ArrayList removingSections = activity.sections;
			Map imageReplaces = activity.imageReplaces;
			
			String oldManifestPath = tempDirectory + "AndroidManifest.old.xml";
			String manifestPath = tempDirectory + "AndroidManifest.new.xml";
			ManifestEditor editor = new ManifestEditor(
					oldManifestPath, manifestPath);
			editor.removeSections(removingSections);
			
			// Get all replacements
			Map replacements = new HashMap();
			replacements.put("AndroidManifest.xml", manifestPath);
			if ((imageReplaces != null) && (!imageReplaces.isEmpty())) {
				// putAll runs after the manifest entry is added, so an "AndroidManifest.xml" key
				// in imageReplaces would overwrite the edited manifest path.
				replacements.putAll(imageReplaces);
			}
			
			// The key name resolved here selects the matching .x509.pem and .pk8 pair among the
			// app's assets.
			String stem = PermissionChecker.getKeyName(activity, "testkey");
			InputStream publicKey = asset.open(stem + ".x509.pem");
			InputStream privateKey = asset.open(stem + ".pk8");
			// The compression level comes from the default shared preferences and falls back to 0
			// when it is unset.
			ApkSigner.sign(publicKey, privateKey, oldApkPath, newApkPath,
					replacements, PreferenceManager.getDefaultSharedPreferences(activity).getInt("compression_level", 0));
			activity.remover.sendEmptyMessage(0);
			
		} catch (Exception e) {
			String errName = e.getClass().getSimpleName();
			String errMsg = e.getMessage();
			// For example, an IOException with message "x" gives "IOException: x", and one with no
			// message gives just "IOException".
			if (errMsg == null) {
				this.errorMessage = errName;
			} else {
				this.errorMessage = errName + ": " + errMsg;
			}
			// errorMessage is assigned before this message is posted, so a handler that calls
			// getErrorMessage() already sees it.
			activity.remover.sendEmptyMessage(1);
			e.printStackTrace();
		}
		
		finished = true;
	}

}
