/*
 * Handles the replace-image menu choice. It looks up the zip entry at the long-pressed position
 * and opens a file picker that reports the chosen image back to the adapter.
 */
package com.gmail.heagoo.permlistutil;

import android.view.MenuItem;

final class ImageSelectMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final EntryContextMenuListener parent;

    ImageSelectMenuItemListener(EntryContextMenuListener parent) {
	this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
	ZipImageAdapter adapter = parent.owner;
	int position = parent.position;
	String entryName = (String) adapter.entryNames.get(position);
	new FileSelectDialog(adapter.activity, entryName, adapter).show();
	return true;
    }
}
