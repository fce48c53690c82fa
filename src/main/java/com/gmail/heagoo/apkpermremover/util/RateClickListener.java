/*
 * Handles the rate button. It opens this app's store details page through a market URI, falling
 * back to the web store URL when no activity accepts that link. It then dismisses the dialog and
 * ends the app's process.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;

final class RateClickListener implements View.OnClickListener {

    final Context context;
    final Dialog dialog;

    RateClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Uri uri = Uri.parse("market://details?id=" + this.context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            this.context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
        dialog.dismiss();
        // The process is killed after either launch attempt has been made.
        Process.killProcess(Process.myPid());
    }
}
