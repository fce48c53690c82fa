package com.gmail.heagoo.permlistutil;

/**
 * A permission row of the groups page, with its selection.
 */
final class ChildItem {
	final PermItem perm;
	boolean selected;

	ChildItem(PermItem perm) {
		this.perm = perm;
	}
}
