package com.gmail.heagoo.permlistutil;

import android.view.View;

/**
 * Closes the dialog it was given; used by the Cancel button.
 */
final class DismissClickListener2 implements View.OnClickListener {
    final FileSelectDialog dialog;

    DismissClickListener2(FileSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
