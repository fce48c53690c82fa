/*
 * Adds one string extra to an intent by putting it in a new Bundle and merging that into the
 * intent's extras.
 */
package com.gmail.heagoo.apkpermremover.util;

import android.content.Intent;
import android.os.Bundle;

public final class IntentExtras {

    public static void putStringExtra(Intent intent, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        intent.putExtras(extras);
    }

}
