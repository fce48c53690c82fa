/*
 * Handles the remind-later button by dismissing the dialog and killing the process, without
 * writing any preference.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.app.Dialog;
import android.os.Process;
import android.view.View;

final class RemindLaterListener implements View.OnClickListener {

    final Dialog dialog;

    RemindLaterListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        Process.killProcess(Process.myPid());
    }
}
