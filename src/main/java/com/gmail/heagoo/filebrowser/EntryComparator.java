/*
 * Sorts file listings with folders ahead of files, then by case-sensitive name, so "B" sorts
 * before "a".
 */
package com.gmail.heagoo.filebrowser;

import java.util.Comparator;

/**
 * Folders first, then by name.
 */
public final class EntryComparator implements Comparator<FileEntry> {
	@Override
	public final int compare(FileEntry a, FileEntry b) {
		if (a.directory != b.directory) {
			return a.directory ? -1 : 1;
		}
		return a.name.compareTo(b.name);
	}
}
