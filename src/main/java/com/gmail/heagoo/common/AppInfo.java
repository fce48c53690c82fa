package com.gmail.heagoo.common;

import android.graphics.drawable.Drawable;

/**
 * What the permission screen shows of an app or APK.
 */
public final class AppInfo {
	public String packageName;
	public String label;
	public Drawable icon;
	public boolean isSystem;
}
