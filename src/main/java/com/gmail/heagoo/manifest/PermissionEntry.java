package com.gmail.heagoo.manifest;

/**
 * One element of a binary AndroidManifest.xml. startIndex and endIndex are the byte offsets of
 * its start-element chunk and just past its end-element chunk; startPos and endPos are the lines
 * of its start and end tag in the decoded text.
 */
public final class PermissionEntry {
	public String tag;
	public String name;
	public int startIndex;
	public int endIndex;
	public int startPos;
	public int endPos;

	public PermissionEntry() {
	}

	public PermissionEntry(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	/**
	 * "startIndex,endIndex", the form PermRemoveActivity parses.
	 */
	@Override
	public String toString() {
		return startIndex + "," + endIndex;
	}
}
