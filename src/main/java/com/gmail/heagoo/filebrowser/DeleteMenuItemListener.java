/*
 * Deletes the file or directory at the long-pressed row chosen from the context menu. The name is
 * removed from the adapter only when FileBrowser.deleteFile reports success.
 */
package com.gmail.heagoo.filebrowser;

import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

final class DeleteMenuItemListener implements MenuItem.OnMenuItemClickListener {

    final FileMenuListener parent;

    DeleteMenuItemListener(FileMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        FileBrowser browser = this.parent.browser;
        int position = this.parent.position;

        List entries = new ArrayList();
        // The stored position indexes the entries as they are copied now, and the current
        // directory is read under the same lock.
        String currentPath = browser.fileAdapter.listEntries(entries);
        FileEntry fe = (FileEntry) entries.get(position);
        if (fe != null) {
            String fileName = fe.name;
            if (FileBrowser.deleteFile(currentPath + "/" + fileName)) {
                browser.fileAdapter.removeEntry(fileName);
            }
        }
        // Returning true marks the menu click as handled.
        return true;
    }
}
