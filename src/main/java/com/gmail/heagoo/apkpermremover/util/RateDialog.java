/*
 * Builds and shows a rating prompt entirely in code: a plain Dialog holding a vertical
 * LinearLayout with a message and three buttons. Each button's listener gets the same dialog
 * instance so it can dismiss it, and each listener then kills the process. Only the No, thanks
 * listener receives the preference editor, which it writes only when the editor is not null.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RateDialog {
    public static void show(Context context, SharedPreferences.Editor preferenceEditor) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate APK Permission Remover");

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(context);
        textView.setText("If you enjoy using APK Permission Remover, please take a moment to rate it. Thanks for your support!");
        // Padding is left 4, top 0, right 4 and bottom 10 pixels, which separates the message from
        // the first button.
        textView.setPadding(4, 0, 4, 10);
        linearLayout.addView(textView);
        Button button = new Button(context);
        button.setText("Rate APK Permission Remover");
        button.setOnClickListener(new RateClickListener(context, dialog));
        linearLayout.addView(button);

        Button button2 = new Button(context);
        button2.setText("Remind me later");
        button2.setOnClickListener(new RemindLaterListener(dialog));
        linearLayout.addView(button2);

        Button button3 = new Button(context);
        button3.setText("No, thanks");
        button3.setOnClickListener(new NoThanksListener(preferenceEditor, dialog));
        linearLayout.addView(button3);

        dialog.setContentView(linearLayout);
        dialog.show();
    }
}
