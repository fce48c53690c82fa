package com.gmail.heagoo.permlistutil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings the loader's outcome to the UI thread: 0 is success, 1 failure.
 */
final class StateHelper extends Handler {
	final ApkPermListActivity activity;

	StateHelper(ApkPermListActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.onLoadFinished(msg.what == 0);
	}
}
