package com.gmail.heagoo.permlistutil;

import com.gmail.heagoo.manifest.PermissionEntry;

import java.util.Comparator;

/**
 * Orders manifest elements by where they start; of two starting at one place, the outer one
 * (ending later) comes first.
 */
final class PermComparator implements Comparator<PermissionEntry> {
	final ApkPermListActivity activity;

	PermComparator(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(PermissionEntry a, PermissionEntry b) {
		if (a.startIndex != b.startIndex) {
			return a.startIndex - b.startIndex;
		}
		return b.endIndex - a.endIndex;
	}
}
