package com.gmail.heagoo.apkpermremover.a;

import com.gmail.heagoo.apkpermremover.R;

/**
 * Images read by the code, each an alias of an R field.
 */
public final class DrawableRes {
    public static final int apkIcon = R.drawable.apk_icon;
    public static final int file = R.drawable.file;
    public static final int folder = R.drawable.folder;
    public static final int parentFolder = R.drawable.parent_folder;
    public static final int storageInternal = R.drawable.storage_internal;
    public static final int storageSdCard = R.drawable.storage_sdcard;
    public static final int tabIndicator = R.drawable.tab_indicator;
}
