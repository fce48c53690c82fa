/*
 * Shows what an APK file or an installed app declares, and lets the user pick manifest sections
 * and embedded images to strip out. onCreate works out the APK path from a URI, a saved state or
 * the intent extras, builds an AppInfo for the header, starts an ApkLoadThread and inflates three
 * ViewPager pages. loadManifest copies and decodes AndroidManifest.xml, collects the
 * uses-permission entries and groups them through loadPermissionGroups, and onLoadFinished later
 * attaches adapters to the three pages. Selections from the group page, the image page and
 * manifest entries accepted through matches are merged in startRemoval. They are then passed as
 * intent extras to PermRemoveActivity.
 */
package com.gmail.heagoo.permlistutil;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.AppListActivity;
import com.gmail.heagoo.apkpermremover.a.DrawableRes;
import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;
import com.gmail.heagoo.apkpermremover.a.StringRes;
import com.gmail.heagoo.common.AppInfo;
import com.gmail.heagoo.common.DynamicExpandListView;
import com.gmail.heagoo.common.FileUtil;
import com.gmail.heagoo.common.UriUtil;
import com.gmail.heagoo.manifest.LoadListener;
import com.gmail.heagoo.manifest.ManifestDecoder;
import com.gmail.heagoo.manifest.PermissionEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

/**
 * Serves as its own click listener for the tabs and buttons, as the LoadListener that receives
 * onLoadFinished, and as the EntryMatcher whose matches adds a manifest entry to the selection.
 */
public class ApkPermListActivity extends Activity 
implements View.OnClickListener, LoadListener, EntryMatcher {

	/**
	 * Request code used when PermRemoveActivity is started from startRemoval.
	 */
	private final static int ACTIVITY_REMOVE = 0; 

	// All entries parsed from AndroidManifest.xml
	List allPermissions;

	// Permissions referred by the AndroidManifest.xml
	List usesPermissions;

	/**
	 * PermGroup objects built by loadPermissionGroups and sorted with GroupComparator; stays null
	 * until that runs, which onLoadFinished checks before hiding the group list.
	 */
	private List permGroups;

	// All permission groups
	private ExpandableListView groupList; 

	private DynamicExpandListView dynamicList; 

	private Button removeButton;

	private LinearLayout contentLayout;

	// Load apk file
	private ApkLoadThread loaderThread;

	private ViewPager pager;

	// Contents for ViewPager
	List pages;

	// Adapter for the first page (groups)
	PermExpandableAdapter groupAdapter;

	// Adapter for the second page
	private ZipImageAdapter dynamicAdapter;

	// Adapter for the third page (AndroidManifest.xml)
	private ManifestAdapter manifestAdapter;

	// AndroidManifest.xml
	private ListView manifestList;

	// Views in the first page
	private View pageGroups;

	// Views in the second page
	private View pagePerms;

	// Views in the third page
	private View pageManifest;

	// The layout of the header tabs
	TextView tabAll;
	TextView tabUsed;
	TextView tabOthers;

	// Input parameters
	private String packageName;
	String apkPath;
	String tempDir;
	private boolean isApk;
	AppInfo appInfo = null;

	// header image
	int screenWidth;
	ImageView headerImage;

	/**
	 * PermissionEntry sections chosen for removal. addPermission keeps it sorted with
	 * PermComparator and drops entries whose endIndex does not pass the last kept one; it is never
	 * cleared, so entries build up across removals.
	 */
	private List selectedPerms = new ArrayList();

	private PermListManager permListManager;

	/**
	 * Index of the visible ViewPager page, from 0 to 2; updateTabColors highlights the matching
	 * tab.
	 */
	int currentTab = 0;

	StateHelper stateHelper;

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Tabs map to pager pages: tabAll to 0, tabUsed to 1, tabOthers to 2, the same order in
		// which onCreate adds the pages.
		if (id == IdRes.tabAll){
			currentTab = 0;
			pager.setCurrentItem(currentTab);
		} else if (id == IdRes.tabOthers){
			currentTab = 2;
			pager.setCurrentItem(currentTab);
		} else if (id == IdRes.tabUsed){
			currentTab = 1;
			pager.setCurrentItem(currentTab);
		} else if (id == IdRes.backButton){
			// Back button is clicked
			if (isApk){
				// APK mode, install the apk
				// Installing needs unknown sources allowed. When the setting is 0 the user is sent
				// to application settings and nothing is installed.
				if (Settings.Secure.getInt(this.getContentResolver(),
						Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 0) {
					Toast.makeText(this, StringRes.allowUnknownSources, Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
					startActivity(intent);
					return;
				}
				// Reached only when unknown sources are allowed; in APK mode the back button
				// installs the file at apkPath.
				ApkInstaller.install(this, apkPath);
			} else {
				// App mode, close this page
				finish();
			}
		} else if (id == IdRes.removeButton){
			ArrayList sp = groupAdapter.getSelectedPermissions();
			Map ip = dynamicAdapter.getExtractedPaths();
			// All three sources must be empty to show the dialog: checked group items, extracted
			// image paths, and manifest entries already added through matches.
			if (sp.isEmpty() && ip.isEmpty() && selectedPerms.isEmpty()){
				AlertDialog.Builder builder = new AlertDialog.Builder(ApkPermListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage(StringRes.nothingSelected);
				builder.setPositiveButton(android.R.string.ok, new DialogConfirmListener(ApkPermListActivity.this));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			} else {
				startRemoval();
			}
		} else if (id == IdRes.feedbackButton){
			AppListActivity.openAppDetails(this, packageName);
		}
	}

	/**
	 * Moves the checked group items into selectedPerms, then sends every selected section as a
	 * string list together with the APK path, package name and mode flag. PermRemoveActivity is
	 * started for a result under ACTIVITY_REMOVE.
	 */
	protected final void startRemoval(){
		ArrayList sp = groupAdapter.getSelectedPermissions();
		Map ip = dynamicAdapter.getExtractedPaths();

		for (PermissionEntry pe : (ArrayList<PermissionEntry>) sp) {
			addPermission(pe);
		}

		ArrayList<String> psl = new ArrayList<String>();
		for (PermissionEntry pe : (List<PermissionEntry>) selectedPerms) {
			psl.add(pe.toString());
		}
		Intent intent = new Intent(this, PermRemoveActivity.class);

    	IntentExtras.putStringExtra(intent, "apkPath", apkPath);
		// In APK mode this carries the package name parsed from the file; it is an empty string
		// only if appInfo is null.
		IntentExtras.putStringExtra(intent, "packagePath", appInfo != null ? appInfo.packageName : "");
    	// The mode travels as the string "1" for an APK file or "0" for an installed app.
    	IntentExtras.putStringExtra(intent, "isApk", isApk ? "1" : "0");

		Bundle bd = new Bundle();
		bd.putStringArrayList("removingSections", psl);
		intent.putExtras(bd);

		// The image map is attached only when at least one image was picked, so the receiver can
		// treat a missing extra as no replacements.
		if (!ip.isEmpty()){
    		IntentExtras.putMapExtra(intent, "imageReplaces", ip);
		}

    	startActivityForResult(intent, ACTIVITY_REMOVE);
	}

	/**
	 * Hides the progress view either way. On success it builds the manifest, image and group
	 * adapters over the views inflated in onCreate, expands every group and enables the remove
	 * button; on failure it shows the loader's error message and closes.
	 */
	public final void onLoadFinished(boolean succeed)
	{
		// Remove the progress bar
		View progress = findViewById(IdRes.progress);
		progress.setVisibility(View.GONE);

		if (succeed){
			// Show the content
			contentLayout.setVisibility(View.VISIBLE); 

			// Get the view objects inside the first page
			groupList = (ExpandableListView) pageGroups.findViewById(IdRes.groupList);
			
			// Get the view objects inside the second page
			dynamicList = (DynamicExpandListView) pagePerms.findViewById(IdRes.dynamicList);
			
			// Get the view objects inside the third page
			manifestList = (ListView) pageManifest.findViewById(IdRes.manifestList);
			// Reads the text manifest that loadManifest decoded into tempDir.
			String xmlPath = tempDir + "AndroidManifest.parsed.xml";
			manifestAdapter = new ManifestAdapter(this, xmlPath, this);
			manifestList.setAdapter(manifestAdapter);
			manifestList.setOnItemClickListener(manifestAdapter);

			dynamicAdapter = new ZipImageAdapter(dynamicList, this, apkPath);
			dynamicList.setAdapter(dynamicAdapter);
			dynamicList.setOnItemClickListener(dynamicAdapter); 
			dynamicList.setOnItemLongClickListener(dynamicAdapter); 

			// Set adapter for the group list
			groupAdapter = new PermExpandableAdapter(this, 
					permGroups); 
			groupList.setAdapter(groupAdapter);

			// Auto expand all groups
			for (int i=0; i<groupAdapter.getGroupCount(); i++){
				groupList.expandGroup(i);
			}
			// The adapter is still set when there are no groups; the list is only made invisible.
			if (permGroups == null || permGroups.isEmpty()){
				groupList.setVisibility(View.INVISIBLE);
			}
			groupList.setOnChildClickListener(new ChildClickListener(ApkPermListActivity.this));

			// Enable remove button
			removeButton.setEnabled(true);
		} else {
			// On failure the activity closes.
			Toast.makeText(this, loaderThread.errorMessage, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Linear search of permGroups by group name, returning null when no group matches; permGroups
	 * must already be non-null.
	 */
	private PermGroup findGroup(String name)
	{
		Iterator iter = permGroups.iterator();
		while (iter.hasNext()) {
			PermGroup rlt = (PermGroup)iter.next();
			if (rlt.name.equals(name)) {
				return rlt;
			}
		}
		return null;
	}

	/**
	 * Example: with kept entries spanning 10 to 120 and 40 to 80, the second is removed after
	 * sorting because 120 >= 80. An entry added a second time is dropped if it sorts right after
	 * its copy, since its endIndex equals the previous one. iter.next() cannot fail here, because
	 * the list has just had an element added.
	 */
	private void addPermission(PermissionEntry pe)
	{
		selectedPerms.add(pe);

		Collections.sort(selectedPerms, new PermComparator(this));
		Iterator iter = selectedPerms.iterator();
		PermissionEntry prev = (PermissionEntry)iter.next();
		while (iter.hasNext()){
			PermissionEntry entry = (PermissionEntry)iter.next();
			if (prev.endIndex >= entry.endIndex) {
				iter.remove();
			} else {
				prev = entry;
			}
		}
	}

	// Extracts and decodes AndroidManifest.xml, then collects the uses-permission entries
	static void loadManifest(ApkPermListActivity activity) throws IOException
	{
		// tempDir is set here and later reused by onLoadFinished to find the parsed manifest.
		activity.tempDir = FileUtil.getDirectoryPath(activity, "tmp");
		JarFile jarFile = new JarFile(new File(activity.apkPath), false);
		InputStream input = jarFile.getInputStream(jarFile.getEntry("AndroidManifest.xml"));
		// The binary manifest is copied to a file first, so the decoder can read it from disk
		// without the jar open.
		FileOutputStream output = new FileOutputStream(activity.tempDir + "AndroidManifest.old.xml");
		FileUtil.copy(input, output);
		input.close();
		output.close();
		jarFile.close();

		ManifestDecoder decoder = new ManifestDecoder(activity);
		FileInputStream binaryXml = new FileInputStream(activity.tempDir + "AndroidManifest.old.xml");
		FileOutputStream parsedXml = new FileOutputStream(activity.tempDir + "AndroidManifest.parsed.xml");
		try {
			decoder.decode(binaryXml, parsedXml);
		} finally {
			parsedXml.close();
			binaryXml.close();
		}

		// allPermissions keeps every decoded entry so that matches can look up any tag by
		// position; usesPermissions is the uses-permission subset that feeds the group page.
		activity.allPermissions = decoder.getEntries();
		activity.usesPermissions = new ArrayList();
		for (PermissionEntry pe : (List<PermissionEntry>) activity.allPermissions) {
			if ("uses-permission".equals(pe.tag)) {
				activity.usesPermissions.add(pe);
			}
		}
		// Must run after usesPermissions is filled, because the grouping reads that list.
		activity.loadPermissionGroups();
	}

	/**
	 * Builds one PermGroup per distinct permission group for the first page. Lookup failures are
	 * swallowed: a permission unknown to this device throws in getPermissionInfo, leaving permInfo
	 * null. Reading permInfo.group then throws inside the second try, so pgInfo is null too, and
	 * the item goes into the "UNKNOWN" group with priority -1 and no label.
	 */
	final void loadPermissionGroups()
	{
		// Collect permissions into their groups
		permGroups = new ArrayList();
		PackageManager pm = this.getPackageManager();
		// The group priority is read by reflection only from API 17 on; on older releases a known
		// group gets priority 0.
		boolean supportsPriority = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);

		for (PermissionEntry pe : (List<PermissionEntry>)usesPermissions) {
			String p = pe.name;
			PermItem perm = new PermItem(p, pe.startIndex, pe.endIndex);
			PermissionInfo permInfo = null;
			try {
				permInfo = pm.getPermissionInfo(p, 0);
			} catch (Exception e) {}

			PermissionGroupInfo pgInfo = null;
			try {
				pgInfo = pm.getPermissionGroupInfo(permInfo.group, 0);
			} catch (Exception e) {}

			if (permInfo != null){
				perm.label = permInfo.loadLabel(pm).toString();
				CharSequence desccs = permInfo.loadDescription(pm);
				perm.description = (desccs != null ? desccs.toString() : "");
			}

			String permGroupName = "UNKNOWN";
			String permGroupLabel = "UNKNOWN";
			int permGroupPriority = -1;
			if (pgInfo != null){
				permGroupName = pgInfo.name;
				permGroupLabel = pgInfo.loadLabel(pm).toString();
				permGroupPriority = supportsPriority ? ((Integer)ReflectUtil.getFieldValue("android.content.pm.PermissionGroupInfo", pgInfo, "priority")).intValue() : 0;
			}

			// The label and priority of a group come from the first permission that creates it;
			// later permissions of the same group only add items.
			PermGroup pg = findGroup(permGroupName);
			if (pg == null){
				pg = new PermGroup();
				pg.name = permGroupName;
				pg.label = permGroupLabel;
				pg.priority = permGroupPriority;
				permGroups.add(pg);
			}
			pg.items.add(perm);
		}

		// Sorting happens once, after all items are placed, so the order GroupComparator gives is
		// the one the adapter shows.
		Collections.sort(permGroups, new GroupComparator(this));
	}

	// Highlights the tab of the current page
	static void updateTabColors(ApkPermListActivity activity)
	{
		activity.tabAll.setTextColor(0xff333333);
		activity.tabUsed.setTextColor(0xff333333);
		activity.tabOthers.setTextColor(0xff333333);
		switch (activity.currentTab) {
			case 0:
				activity.tabAll.setTextColor(0xff04aeda);
				break;
			case 1:
				activity.tabUsed.setTextColor(0xff04aeda);
				break;
			case 2:
				activity.tabOthers.setTextColor(0xff04aeda);
				break;
			default:
				break;
		}
	}

	@Override
	public final boolean matches(TagParser tp)
	{
		if (PermissionChecker.isAllowed(this.getPackageName())){
			int startPos = tp.openIndex;
			int endPos = tp.closeIndex;
			Iterator iter = allPermissions.iterator();
			while (iter.hasNext()){
				PermissionEntry pe = (PermissionEntry)iter.next();
				if (pe.startPos == startPos && pe.endPos == endPos){
					addPermission(pe);
					return true;
				}
			}
			return false; 
		}else {
			// Popup a dialog
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(StringRes.restrictedTitle)
			.setMessage(StringRes.restrictedMessage)
			.setPositiveButton(StringRes.restrictedAction, new MarketClickListener(this))
			.setNegativeButton(android.R.string.cancel, null)
			.show();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// No title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full screen
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
			ActionBar ab = getActionBar();
			if (ab != null)
				ab.hide();
		}

		setContentView(LayoutRes.apkPermList);

		// Get input parameters
		if (savedInstanceState != null){
			apkPath = savedInstanceState.getString("apkPath");
			packageName = savedInstanceState.getString("packagePath");
		} else {
			Intent intent = getIntent();
			Uri uri = intent.getData();
			if (uri != null){
				// Resolve the file path behind the uri
				String path;
				// Storage-provider document IDs have the form volume:relative-path, and split[1]
				// is appended to the external storage directory; for example
				// "primary:Download/a.apk" becomes the storage root plus "/Download/a.apk".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)) {
					if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
						String[] split = DocumentsContract.getDocumentId(uri).split(":");
						path = Environment.getExternalStorageDirectory() + "/" + split[1];
					} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
						// For the downloads provider the document ID is parsed as a number and
						// appended to the public downloads URI before querying its data column.
						String documentId = DocumentsContract.getDocumentId(uri);
						path = UriUtil.getDataColumn(this,
								ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
								Long.valueOf(documentId)), null, null);
					} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
						// For the media provider the ID prefix chooses the image, video or audio
						// table and the remainder is used as _id; any other prefix queries with a
						// null URI.
						String[] split = DocumentsContract.getDocumentId(uri).split(":");
						String type = split[0];
						path = UriUtil.getDataColumn(this,
								"image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
								: "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
								: "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null,
								"_id=?", new String[]{split[1]});
					} else {
						path = null;
					}
				} else if ("content".equalsIgnoreCase(uri.getScheme())) {
					// Google Photos content URIs use their last path segment as the path; other
					// content URIs are resolved through their data column.
					path = "com.google.android.apps.photos.content".equals(uri.getAuthority())
							? uri.getLastPathSegment() : UriUtil.getDataColumn(this, uri, null, null);
				} else if ("file".equalsIgnoreCase(uri.getScheme())) {
					path = uri.getPath();
				} else {
					path = null;
				}
				apkPath = path;
			}
			// The apkPath extra is used only when no URI was given or the URI could not be
			// resolved.
			if (apkPath == null){
				apkPath = IntentExtras.getStringExtra(intent, "apkPath");
			}
			packageName = IntentExtras.getStringExtra(intent, "packagePath");
		}
		// A package name selects app mode: the path is replaced by the installed app's
		// publicSourceDir. If the package is not found appInfo stays null and the activity
		// finishes further down.
		if (packageName != null){
			isApk = false;

			// Extract apk file info by package name
			PackageManager pm = getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
				apkPath = appInfo.publicSourceDir;

				this.appInfo = new AppInfo();
				this.appInfo.isSystem = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
				this.appInfo.icon = appInfo.loadIcon(pm);
				this.appInfo.label = (String)appInfo.loadLabel(pm);
				this.appInfo.packageName = packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			isApk = true;

			// Extract apk file info by file name
			try {
				// apk包的文件路径
				String filePath = apkPath;
				AppInfo appData;
				// Above API 20 the hidden PackageParser is built with no arguments and
				// parsePackage takes a file and flags; earlier releases take the path in the
				// constructor plus display metrics. Both branches create an AssetManager over the
				// APK and build Resources from it, so the label and icon of an uninstalled file
				// can be read.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) { 
					// 这是一个 Package 解释器, 是隐藏的
					Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
					Object pkgParser = pkgParserCls.getConstructor().newInstance();
					Object pkgInfo = pkgParserCls.getDeclaredMethod("parsePackage", File.class, int.class)
							.invoke(pkgParser, new File(filePath), 0);
					// 从 Package中取出 ApplicationInfo
					ApplicationInfo info = (ApplicationInfo) pkgInfo.getClass().getDeclaredField("applicationInfo").get(pkgInfo);

					// 得到 Resources, 才能得到 icon 和 label
					// 因为是隐藏的, 所以要用反射的办法
					Class<?> assetManagerCls = Class.forName("android.content.res.AssetManager");
					Object assetManager = assetManagerCls.getConstructor().newInstance();
					assetManagerCls.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, filePath);
					Class<Resources> resCls = Resources.class;
					Resources res = getResources();
					Resources mRes = resCls.getConstructor(assetManager.getClass(),
							res.getDisplayMetrics().getClass(), res.getConfiguration().getClass())
							.newInstance(assetManager, res.getDisplayMetrics(), res.getConfiguration());

					CharSequence pkgName;
					// The label falls back from the label resource to nonLocalizedLabel and then
					// to an empty string; an icon ID of 0 gives a null icon.
					if (info.labelRes != 0){
						// 这里是核心, 用我们新生成的 Resource 就可以读到 Label 了
						pkgName = mRes.getText(info.labelRes);
					} else {
						pkgName = null;
					}
					if (pkgName == null){
						pkgName = info.nonLocalizedLabel;
					}
					// 读出了 Icon
					Drawable appIcon = info.icon != 0 ? mRes.getDrawable(info.icon) : null;
					appData = new AppInfo();
					appData.label = (pkgName != null ? pkgName.toString() : "");
					appData.packageName = info.packageName;
					appData.icon = appIcon;
				} else {
					// 这是一个 Package 解释器, 是隐藏的
					// 构造函数的参数只有一个, 就是 apk 文件的路径
					Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
					Object pkgParser = pkgParserCls.getConstructor(String.class).newInstance(filePath);
					// 这个是与显示有关的, 里面包括分辨率
					DisplayMetrics displayMetrics = new DisplayMetrics();
					displayMetrics.setToDefaults();
					Object pkgInfo = pkgParserCls.getDeclaredMethod("parsePackage", File.class, String.class,
							DisplayMetrics.class, int.class).invoke(pkgParser, new File(filePath), filePath, displayMetrics, 0);
					// 从 Package中取出 ApplicationInfo
					ApplicationInfo info = (ApplicationInfo) pkgInfo.getClass().getDeclaredField("applicationInfo").get(pkgInfo);

					// 得到 Resources, 才能得到 icon 和 label
					// 因为是隐藏的, 所以要用反射的办法
					Class<?> assetManagerCls = Class.forName("android.content.res.AssetManager");
					Object assetManager = assetManagerCls.getConstructor().newInstance();
					assetManagerCls.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, filePath);
					Class<Resources> resCls = Resources.class;
					Resources res = getResources();
					Resources mRes = resCls.getConstructor(assetManager.getClass(),
							res.getDisplayMetrics().getClass(), res.getConfiguration().getClass())
							.newInstance(assetManager, res.getDisplayMetrics(), res.getConfiguration());

					CharSequence pkgName;
					if (info.labelRes != 0){
						// 这里是核心, 用我们新生成的 Resource 就可以读到 Label 了
						pkgName = mRes.getText(info.labelRes);
					} else {
						pkgName = null;
					}
					if (pkgName == null){
						pkgName = info.nonLocalizedLabel;
					}
					// 读出了 Icon
					Drawable appIcon = info.icon != 0 ? mRes.getDrawable(info.icon) : null;
					appData = new AppInfo();
					appData.label = (pkgName != null ? pkgName.toString() : "");
					appData.packageName = info.packageName;
					appData.icon = appIcon;
				}
				appInfo = appData;
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}

		// Created before the early finish, so onPause and onDestroy always have a manager to call.
		permListManager = PermListManager.create(this, IdRes.adLayout);

		// Leaving here means no loader thread or pages exist; only permListManager has been
		// created for the lifecycle callbacks.
		if (appInfo == null){
			finish();
			return;
		}

		stateHelper = new StateHelper(this);

		// Start load the apk file
		loaderThread = new ApkLoadThread(this);
		loaderThread.start();

		// header image
		headerImage = (ImageView)findViewById(IdRes.headerImage);
		// 获得图片的宽度
		int imgWidth = BitmapFactory.decodeResource(this.getResources(), DrawableRes.tabIndicator).getWidth();
		// 获取显示图片View的宽度
		DisplayMetrics outMetrics = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);    
		screenWidth = outMetrics.widthPixels;
		final int tabCount = 3;
		// Each of the three tabs gets a third of the screen width; for example a 1080-pixel screen
		// gives tabW 360, and a 120-pixel indicator gets an offset of 120, which centers it under
		// the first tab.
		final int tabW = screenWidth / tabCount;
		// 设置图片的有效区域
		int offsetWidth = (tabW - imgWidth) / 2;
		Matrix matrix = new Matrix();    
		matrix.postTranslate(offsetWidth, 0);
		headerImage.setImageMatrix(matrix);

		// Get the usual view object
		contentLayout = (LinearLayout) findViewById(IdRes.contentLayout); 
		tabAll = (TextView)findViewById(IdRes.tabAll);
		tabUsed = (TextView)findViewById(IdRes.tabUsed);
		tabOthers = (TextView)findViewById(IdRes.tabOthers);
		contentLayout.setVisibility(View.INVISIBLE);

		tabAll.setOnClickListener(this);
		tabUsed.setOnClickListener(this);
		tabOthers.setOnClickListener(this);

		if (appInfo != null){
			ImageView appIcon = (ImageView)findViewById(IdRes.appIcon);
			appIcon.setImageDrawable(appInfo.icon);
			TextView appName = (TextView)findViewById(IdRes.appName);
			appName.setText(appInfo.label);
		}
		Button backButton = (Button)findViewById(IdRes.backButton);
		backButton.setOnClickListener(this);
		// In app mode the back button only closes, and the remove button is hidden for system
		// apps.
		if (!isApk){
			backButton.setText(StringRes.close);
		}

		// Set the remove button
		removeButton = (Button)findViewById(IdRes.removeButton);
		if (!isApk){
			if (appInfo == null || !appInfo.isSystem){
				removeButton.setText(StringRes.removeButtonText);
			} else {
				// User can not alter system app
				removeButton.setVisibility(View.GONE);
			}
		}
		// It stays disabled until onLoadFinished succeeds, so the adapters that onClick reads
		// exist before it can be pressed.
		removeButton.setEnabled(false); // Disabled in default
		removeButton.setOnClickListener(this);

		ImageView feedbackBtn = (ImageView) findViewById(IdRes.feedbackButton);
		// The feedback button opens the installed app's details, so it only appears in app mode.
		if (isApk){
			feedbackBtn.setVisibility(View.GONE);
		} else {
			feedbackBtn.setOnClickListener(this);
		}

		pager = (ViewPager)findViewById(IdRes.pager);

		// 准备要添加的视图列表 
		pages = new ArrayList();

		// 用来加载页面布局的
		LayoutInflater inflater = getLayoutInflater(); 
		pageGroups = inflater.inflate(LayoutRes.pageGroups, null); 
		pagePerms = inflater.inflate(LayoutRes.pagePerms, null); 
		pageManifest = inflater.inflate(LayoutRes.pageManifest, null); 

		// Page order must match the indices used by onClick and updateTabColors: 0 for groups, 1
		// for the image list, 2 for the manifest.
		pages.add(pageGroups);
		pages.add(pagePerms);
		pages.add(pageManifest);
		PagerAdapter adapter = new PagerAdapter(this, pages); 
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);

		pager.setOnPageChangeListener(new PageChangeListener(this)); 

	}

	@Override
	public void onDestroy()
	{
		permListManager.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// The manager is paused before the superclass call and resumed after it.
		permListManager.pause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		permListManager.resume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Only the key for the current mode is saved, so a restored packageName again selects app
		// mode.
		if (isApk){
			outState.putString("apkPath", apkPath);
		} else {
			outState.putString("packagePath", appInfo.packageName);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public final String toResourceString(int id)
	{
		// The top byte of a resource ID is the package ID, and 1 is the framework package. For
		// example 0x01080000 gives "@android:01080000", while 0x7F020001 gives "@7F020001".
		int typeId = id >>> 24;

		return String.format("@%s%08X",
				typeId == 1 ? "android:" : "",
						id);
	}

}
