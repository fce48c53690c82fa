/*
 * Builds the long-press context menu for one file row. It keeps the browser and the row position
 * so its Delete and Rename items act on that row. The items get ids 1 and 2, but each one has its
 * own click listener.
 */
package com.gmail.heagoo.filebrowser;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.gmail.heagoo.apkpermremover.a.StringRes;

final class FileMenuListener implements View.OnCreateContextMenuListener {

    final FileBrowser browser;
    final int position;

    FileMenuListener(FileBrowser browser, int position) {
        this.browser = browser;
        this.position = position;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuItem item = menu.add(0, 1, 0, StringRes.delete);
        item.setOnMenuItemClickListener(new DeleteMenuItemListener(this));

        item = menu.add(0, 2, 0, StringRes.rename);
        item.setOnMenuItemClickListener(new RenameMenuItemListener(this));
    }
}
