/*
 * Gives camel-case Java names to view ids from the generated R.id class, so code elsewhere refers
 * to, for example, IdRes.appList instead of R.id.app_list. Each constant holds the same int as its
 * R field, so findViewById and id comparisons behave exactly as they would with R directly.
 * Renaming or removing an id in the layouts changes R, and the matching line here then stops
 * compiling until it is updated.
 */
package com.gmail.heagoo.apkpermremover.a;

import com.gmail.heagoo.apkpermremover.R;

/**
 * View ids read by the code, each an alias of an R field.
 */
public final class IdRes {
    public static final int adLayout = R.id.ad_layout;
    public static final int appDetails = R.id.app_details;
    public static final int appIcon = R.id.app_icon;
    public static final int appLabel = R.id.app_label;
    /**
     * BaseAppListActivity finds its ListView with this id and checks a context-menu view's id
     * against it.
     */
    public static final int appList = R.id.app_list;
    public static final int appListButton = R.id.app_list_button;
    public static final int appName = R.id.app_name;
    public static final int appSummary = R.id.app_summary;
    public static final int backButton = R.id.back_button;
    public static final int btnInstall = R.id.btn_install;
    public static final int btnSettings = R.id.btn_settings;
    public static final int btnUninstall = R.id.btn_uninstall;
    public static final int cancel = R.id.cancel;
    /**
     * BaseAppListActivity attaches ClearClickListener to the button with this id in onCreate.
     */
    public static final int clearButton = R.id.clear_button;
    public static final int closeButton = R.id.close_button;
    public static final int compressionLevelInput = R.id.compression_level_input;
    public static final int contentLayout = R.id.content_layout;
    public static final int dynamicList = R.id.dynamic_list;
    public static final int exitButton = R.id.exit_button;
    public static final int feedbackButton = R.id.feedback_button;
    public static final int fileDetails = R.id.file_details;
    public static final int fileIcon = R.id.file_icon;
    public static final int fileList = R.id.file_list;
    public static final int fileListButton = R.id.file_list_button;
    public static final int fileName = R.id.file_name;
    public static final int groupList = R.id.group_list;
    public static final int headerImage = R.id.header_image;
    public static final int helpButton = R.id.help_button;
    public static final int helpWebView = R.id.help_web_view;
    public static final int icon = R.id.icon;
    public static final int layoutLoading = R.id.layout_loading;
    public static final int layoutResult = R.id.layout_result;
    /**
     * initViews looks this id up and casts the view to LinearLayout, so the layout must declare it
     * as one.
     */
    public static final int loadingLayout = R.id.loading_layout;
    public static final int managerContainer = R.id.manager_container;
    public static final int manifestList = R.id.manifest_list;
    public static final int okButton = R.id.ok_button;
    public static final int pager = R.id.pager;
    public static final int pathText = R.id.path_text;
    public static final int progress = R.id.progress;
    public static final int removeButton = R.id.remove_button;
    public static final int sdCardIcon = R.id.sd_card_icon;
    public static final int sdCardToggle = R.id.sd_card_toggle;
    /**
     * onCreate casts this view to Button and attaches SearchClickListener to it.
     */
    public static final int searchButton = R.id.search_button;
    /**
     * onCreate casts this view to EditText; onResume and ClearClickListener empty its text.
     */
    public static final int searchEdit = R.id.search_edit;
    public static final int settingsButton = R.id.settings_button;
    public static final int summary = R.id.summary;
    public static final int tabAll = R.id.tab_all;
    public static final int tabOthers = R.id.tab_others;
    public static final int tabUsed = R.id.tab_used;
    public static final int title = R.id.title;
    public static final int titleText = R.id.title_text;
}
