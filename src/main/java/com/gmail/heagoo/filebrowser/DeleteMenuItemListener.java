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
        FileBrowser fileViewer = this.parent.browser;
        int mPos = this.parent.position;

        List entries = new ArrayList();
        // Takes a fresh listing, so the stored position is resolved against the entries as they
        // are now.
        String currentPath = fileViewer.fileAdapter.listEntries(entries);
        FileEntry fe = (FileEntry) entries.get(mPos);
        if (fe != null) {
            String fileName = fe.name;
            // Drops the entry from the list only when deleteFile reports success.
            if (FileBrowser.deleteFile(currentPath + "/" + fileName)) {
                fileViewer.fileAdapter.removeEntry(fileName);
            }
        }
        // Returning true marks the menu click as handled.
        return true;
    }
}
