/*
 * Applies a rename when the dialog's positive button is pressed. The typed name goes to
 * FileBrowser.renameFile, and on success the matching adapter entry is renamed in place under the
 * entries lock, so the list updates without rereading the directory.
 */
package com.gmail.heagoo.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameDialogListener implements DialogInterface.OnClickListener {

    final FileBrowser browser;
    final EditText input;
    final String dir;
    final String oldName;

    RenameDialogListener(FileBrowser browser, EditText input, String dir, String oldName) {
        this.browser = browser;
        this.input = input;
        this.dir = dir;
        this.oldName = oldName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String newName = this.input.getText().toString();
        if (this.browser.renameFile(this.dir, this.oldName, newName)) {
            FileListAdapter fileAdapter = this.browser.fileAdapter;
            synchronized (fileAdapter.entries) {
                for (Object obj : fileAdapter.entries) {
                    FileEntry each = (FileEntry) obj;
                    // Only the first entry with the old name is changed, and the list is not
                    // resorted, so the row keeps its position.
                    if (each.name.equals(this.oldName)) {
                        each.name = newName;
                        break;
                    }
                }
                fileAdapter.notifyDataSetChanged();
            }
        }
    }
}
