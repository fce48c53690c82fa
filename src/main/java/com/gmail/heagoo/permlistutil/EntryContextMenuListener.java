/*
 * Builds the context menu for one long-pressed zip image entry. It adds an extract item and a
 * replace-image item, and their listeners read the owner adapter and position kept here.
 */
package com.gmail.heagoo.permlistutil;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.gmail.heagoo.apkpermremover.a.StringRes;

final class EntryContextMenuListener implements View.OnCreateContextMenuListener {
    final ZipImageAdapter owner;
    final int position;

    EntryContextMenuListener(ZipImageAdapter owner, int position) {
	this.owner = owner;
	this.position = position;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	// Both items share group 0, id 1 and order 0, so only the click listener attached to each
	// tells them apart.
	MenuItem menuItem = menu.add(0, 1, 0, StringRes.extract);
	menuItem.setOnMenuItemClickListener(new ExtractMenuItemListener(this));
	MenuItem menuItem2 = menu.add(0, 1, 0, StringRes.replaceImage);
	menuItem2.setOnMenuItemClickListener(new ImageSelectMenuItemListener(this));
    }
}
