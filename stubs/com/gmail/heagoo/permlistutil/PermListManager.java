/*
 * Stand-in for the ad banner. The app's screens create one in a container of their layout and
 * pause, resume and destroy it with themselves; this stand-in shows no ad and fetches nothing.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;

public final class PermListManager {

	private PermListManager() {
	}

	/**
	 * The banner would be placed in the view with containerId; the stand-in leaves it empty.
	 */
	public static PermListManager create(Activity activity, int containerId) {
		return new PermListManager();
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void destroy() {
	}
}
