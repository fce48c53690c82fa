package com.gmail.heagoo.applist;

import java.util.Comparator;

/**
 * Orders apps by label, case ignored.
 */
public final class AppComparator implements Comparator<AppEntry> {
	@Override
	public final int compare(AppEntry a, AppEntry b) {
		return a.label.compareToIgnoreCase(b.label);
	}
}
