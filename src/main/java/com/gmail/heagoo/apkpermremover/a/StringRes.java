/*
 * Gives camel-case Java names to string ids from the generated R.string class. Each constant holds
 * the resource id, not the text. The text comes from Context.getString or from a method that
 * accepts a string resource id, so it follows the device's locale. Renaming or removing a string
 * resource changes R, and the matching line here then stops compiling.
 */
package com.gmail.heagoo.apkpermremover.a;

import com.gmail.heagoo.apkpermremover.R;

/**
 * String resources read by the code, each an alias of an R field.
 */
public final class StringRes {
    public static final int allowUnknownSources = R.string.allow_unknown_sources;
    public static final int appListTitle = R.string.app_list_title;
    public static final int close = R.string.close;
    public static final int delete = R.string.delete;
    public static final int emptySearch = R.string.empty_search;
    public static final int enableUnknownSources = R.string.enable_unknown_sources;
    public static final int extract = R.string.extract;
    public static final int extracted = R.string.extracted;
    public static final int failed = R.string.failed;
    public static final int fileExistsFormat = R.string.file_exists_format;
    public static final int imageSize = R.string.image_size;
    public static final int invalidInput = R.string.invalid_input;
    public static final int nothingSelected = R.string.nothing_selected;
    public static final int removeButtonText = R.string.remove_button_text;
    public static final int rename = R.string.rename;
    public static final int renameMessage = R.string.rename_message;
    public static final int replaceImage = R.string.replace_image;
    public static final int restrictedAction = R.string.restricted_action;
    public static final int restrictedMessage = R.string.restricted_message;
    public static final int restrictedTitle = R.string.restricted_title;
    public static final int succeeded = R.string.succeeded;
}
