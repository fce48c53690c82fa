/*
 * Sorts permission groups by descending priority: compare(5, 2) returns 2 - 5 = -3, so priority 5
 * goes first.
 */
package com.gmail.heagoo.permlistutil;

import java.util.Comparator;

/**
 * Orders permission groups by priority, highest first.
 */
final class GroupComparator implements Comparator<PermGroup> {
	final ApkPermListActivity activity;

	GroupComparator(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(PermGroup a, PermGroup b) {
		return b.priority - a.priority;
	}
}
