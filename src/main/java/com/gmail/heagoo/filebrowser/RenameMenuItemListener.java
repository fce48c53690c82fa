/*
 * Opens the rename dialog for the long-pressed row. It reads the row's name and the current
 * directory together from the adapter and pre-fills an EditText with that name. OK is wired to
 * RenameDialogListener and Cancel to RenameCancelListener.
 */
package com.gmail.heagoo.filebrowser;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;

import com.gmail.heagoo.apkpermremover.a.StringRes;

import java.util.ArrayList;
import java.util.List;

final class RenameMenuItemListener implements MenuItem.OnMenuItemClickListener {

    final FileMenuListener parent;

    RenameMenuItemListener(FileMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        FileBrowser browser = this.parent.browser;
        int position = this.parent.position;

        AlertDialog.Builder builder = new AlertDialog.Builder(browser.context);
        builder.setTitle(StringRes.rename);
        builder.setMessage(StringRes.renameMessage);

        final EditText input = new EditText(browser.context);

        List entries = new ArrayList();
        String currentPath = browser.fileAdapter.listEntries(entries);
        // The directory and the old name are captured when the menu item is clicked and handed to
        // the OK listener.
        FileEntry fe = (FileEntry) entries.get(position);
        if (fe != null) {
            String fileName = fe.name;
            input.setText(fileName);
            builder.setView(input);

            builder.setPositiveButton(android.R.string.ok,
                    new RenameDialogListener(browser, input, currentPath, fileName));
            builder.setNegativeButton(android.R.string.cancel,
                    new RenameCancelListener(browser));

            builder.show();
        }
        // Returns true even when the row is null and no dialog is shown.
        return true;
    }
}
