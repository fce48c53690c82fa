/*
 * Handles the rate dialog's decline button. When it has an editor, it records dontShowAgain as
 * true and commits it, then dismisses the dialog and kills the app's own process.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.View;

final class NoThanksListener implements View.OnClickListener {

    final SharedPreferences.Editor editor;
    final Dialog dialog;

    NoThanksListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // A null editor skips the preference write, but the dialog still closes and the process
        // still exits.
        if (editor != null) {
            editor.putBoolean("dontShowAgain", true);
            editor.commit();
        }
        dialog.dismiss();
        Process.killProcess(Process.myPid());
    }

}
