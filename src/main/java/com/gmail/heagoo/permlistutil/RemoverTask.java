package com.gmail.heagoo.permlistutil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings the builder's outcome to the UI thread: 0 is success, 1 failure.
 */
final class RemoverTask extends Handler {
	final PermRemoveActivity activity;

	RemoverTask(PermRemoveActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.finishProcessing(msg.what == 0);
	}
}
