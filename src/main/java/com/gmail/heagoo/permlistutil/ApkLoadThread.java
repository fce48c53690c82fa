/*
 * Loads the manifest for ApkPermListActivity on a background thread and reports the result to its
 * stateHelper handler: 0 on success, 1 on failure. If the activity has been collected, nothing is
 * sent.
 */
package com.gmail.heagoo.permlistutil;

import java.lang.ref.WeakReference;

final class ApkLoadThread extends Thread {
	
	String errorMessage;
	WeakReference<ApkPermListActivity> activityRef;
	
	public ApkLoadThread(ApkPermListActivity activity) {
		this.activityRef = new WeakReference<ApkPermListActivity>(activity);
	}
	
	@Override
	public final void run() {
		ApkPermListActivity activity = activityRef.get();
		if (activity != null) {
			try {
				ApkPermListActivity.loadManifest(activity);
			    activity.stateHelper.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				// The exception message is stored before message 1 is posted. It may be null.
				this.errorMessage = e.getMessage();
				activity.stateHelper.sendEmptyMessage(1);
			}
		}
	}
}
