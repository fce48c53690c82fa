package com.gmail.heagoo.apkpermremover.a;

import com.gmail.heagoo.apkpermremover.R;

/**
 * Other resources read by the code.
 */
public final class ResourceConstants {
    /** The theme of the image picker dialog. */
    public static final int fileSelectDialogTheme = R.style.FileSelectDialog;
}
