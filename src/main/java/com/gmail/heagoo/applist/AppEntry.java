/*
 * Holds one installed app for the list screens. create fills in the package name, the label text
 * and the ApplicationInfo from a PackageManager, while icon stays null and highlighted stays false
 * until set elsewhere.
 */
package com.gmail.heagoo.applist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One installed app of the list. The icon is loaded later, by AppSource.loadIcon.
 */
public final class AppEntry {
	public String packageName;
	public String label;
	public Drawable icon;
	public ApplicationInfo info;
	public boolean highlighted;

	public AppEntry() {
	}

	/**
	 * A shallow copy: the icon and ApplicationInfo objects are shared with the original.
	 */
	public AppEntry(AppEntry other) {
		this.packageName = other.packageName;
		this.label = other.label;
		this.icon = other.icon;
		this.info = other.info;
		this.highlighted = other.highlighted;
	}

	public static AppEntry create(PackageManager pm, ApplicationInfo info) {
		AppEntry entry = new AppEntry();
		entry.packageName = info.packageName;
		// The label is turned into a String once here, so AppComparator and the search filter
		// compare plain strings.
		entry.label = info.loadLabel(pm).toString();
		entry.info = info;
		return entry;
	}
}
