/*
 * Dialog button handler for the rename dialog that only dismisses it, leaving the file as it was.
 */
package com.gmail.heagoo.filebrowser;

import android.content.DialogInterface;

/**
 * Closes the rename dialog and changes nothing.
 */
final class RenameCancelListener implements DialogInterface.OnClickListener {

    final FileBrowser browser;

    RenameCancelListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
