package com.gmail.heagoo.filebrowser;

/**
 * One row of a folder listing; size is -1 for folders.
 */
public final class FileEntry {
	public String name;
	public boolean directory;
	public long size;
}
