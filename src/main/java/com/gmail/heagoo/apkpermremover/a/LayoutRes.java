/*
 * Gives camel-case Java names to layout ids from the generated R.layout class; each constant holds
 * the same int as its R field and can be passed anywhere a layout id is expected.
 */
package com.gmail.heagoo.apkpermremover.a;

import com.gmail.heagoo.apkpermremover.R;

/**
 * Layouts read by the code, each an alias of an R field.
 */
public final class LayoutRes {
    public static final int activityFileList = R.layout.activity_file_list;
    public static final int activityHelp = R.layout.activity_help;
    public static final int activityMain = R.layout.activity_main;
    public static final int activityPermRemove = R.layout.activity_perm_remove;
    public static final int apkPermList = R.layout.apk_perm_list;
    /**
     * BaseAppListActivity.onCreate sets this layout as its content view, so it must contain the
     * ids that class looks up.
     */
    public static final int appListActivity = R.layout.app_list_activity;
    public static final int appListItem = R.layout.app_list_item;
    public static final int dialogCompressionLevel = R.layout.dialog_compression_level;
    public static final int dialogFileSelect = R.layout.dialog_file_select;
    public static final int fileItem = R.layout.file_item;
    public static final int fileListItem = R.layout.file_list_item;
    /**
     * Holds the same id as fileItem, so both names inflate the same layout.
     */
    public static final int imageItem = R.layout.file_item;
    public static final int pageGroups = R.layout.page_groups;
    public static final int pageManifest = R.layout.page_manifest;
    public static final int pagePerms = R.layout.page_perms;
}
