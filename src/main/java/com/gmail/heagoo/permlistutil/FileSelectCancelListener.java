/*
 * Closes the file selection dialog on cancel without reporting any path to its listener.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;

final class FileSelectCancelListener implements View.OnClickListener {
    final FileSelectDialog dialog;

    FileSelectCancelListener(FileSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
