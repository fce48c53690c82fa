/*
 * Robolectric tests for the permission list screen, which is opened on an APK file, a content URI
 * or an installed package. `open` starts the activity and waits for its background load. The
 * permissions appear in expandable groups, and the chosen permission elements are sent on to the
 * remove screen as "start,end" byte ranges. Other tests cover error handling, the tabs, and the
 * back button that installs the APK.
 */
package com.gmail.heagoo.permlistutil;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.TestApks;
import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.manifest.PermissionEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermListTest {

	/** A file manager's provider that gives the file path of its content. */
	public static class FilesProvider extends ContentProvider {
		/**
		 * Static so the test can fill in the rows before the provider is registered. Every query
		 * returns the same cursor, whatever the URI or selection.
		 */
		static MatrixCursor rows;

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File apk;

	@Before
	public void setUp() throws Exception {
		apk = TestApks.build(tmp.getRoot(), "com.example.sample", "android.permission.INTERNET",
				"android.permission.READ_CONTACTS", "android.permission.CAMERA", "com.example.permission.CUSTOM");
	}

	/**
	 * Other test classes in this package reuse this helper. It returns only after the background
	 * load has finished, so groups and pages are filled in.
	 */
	static ApkPermListActivity open(Intent intent) throws Exception {
		ApkPermListActivity activity = Robolectric.buildActivity(ApkPermListActivity.class, intent).setup().get();
		TestApks.waitForLoad(activity);
		return activity;
	}

	/**
	 * Opens the APK the same way a file manager does, with a VIEW intent using a file URI and the
	 * package-archive type.
	 */
	static ApkPermListActivity openFile(File apk) throws Exception {
		return open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive"));
	}

	/** Installs the APK as com.example.sample and opens the screen on it by package. */
	static Intent install(File apk, int flags, String certificate) {
		// The certificate string is passed to the Signature constructor, which reads it as
		// hex-encoded bytes.
		TestApks.install("com.example.sample", "Installed Sample", flags, apk.getPath(),
				new Signature(certificate));
		return new Intent().putExtra("packagePath", "com.example.sample");
	}

	private ApkPermListActivity openInstalled(int flags) throws Exception {
		return open(install(apk, flags, "01"));
	}

	/**
	 * Asserts that every group is expanded, then writes one line per group as "group: child
	 * child".
	 */
	private static String titles(ApkPermListActivity activity) {
		ExpandableListView groups = activity.findViewById(R.id.group_list);
		StringBuilder text = new StringBuilder();
		for (int g = 0; g < activity.groupAdapter.getGroupCount(); g++) {
			assertTrue(groups.isGroupExpanded(g));
			text.append(activity.groupAdapter.getGroup(g)).append(':');
			for (int c = 0; c < activity.groupAdapter.getChildrenCount(g); c++) {
				text.append(' ').append(((ChildItem) activity.groupAdapter.getChild(g, c)).perm.name);
			}
			text.append('\n');
		}
		return text.toString();
	}

	@Test
	public void apkFileShowsItsPermissionsInGroups() throws Exception {
		ApkPermListActivity activity = openFile(apk);
		assertEquals("Sample App", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
		// Label and icon come from the APK itself. The feedback button stays hidden for a plain
		// file.
		assertNotNull(((ImageView) activity.findViewById(R.id.app_icon)).getDrawable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.feedback_button).getVisibility());
		// Known groups by priority, highest first; "UNKNOWN" (priority -1) last.
		assertEquals("android.permission-group.CONTACTS: android.permission.READ_CONTACTS\n"
				+ "UNKNOWN: android.permission.INTERNET android.permission.CAMERA com.example.permission.CUSTOM\n",
				titles(activity));
		View row = activity.groupAdapter.getChildView(0, 0, false, null, null);
		assertEquals("read your contacts", ((TextView) row.findViewById(R.id.perm_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.perm_description).getVisibility());
	}

	@Test
	public void contentUriIsResolvedToItsFile() throws Exception {
		FilesProvider.rows = new MatrixCursor(new String[]{"_data"});
		FilesProvider.rows.addRow(new Object[]{apk.getPath()});
		// Registers the provider under the authority used in the content URI, so the screen's
		// query for the "_data" column gets the APK path.
		Robolectric.setupContentProvider(FilesProvider.class, "com.example.files");
		ApkPermListActivity activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.parse("content://com.example.files/sample"), "application/vnd.android.package-archive"));
		assertEquals(apk.getPath(), activity.apkPath);
		assertEquals(2, activity.groupAdapter.getGroupCount());
	}

	@Test
	public void aFileThatIsNoApkIsRefused() throws Exception {
		File text = tmp.newFile("notes.apk");
		Files.write(text.toPath(), "not a zip".getBytes());
		ApkPermListActivity activity = Robolectric.buildActivity(ApkPermListActivity.class,
				new Intent().putExtra("apkPath", text.getPath())).setup().get();
		assertTrue(activity.isFinishing());

		// An error while loading in the background is shown, and the screen closes.
		File work = RuntimeEnvironment.getApplication().getExternalFilesDir("tmp");
		// Replacing the "tmp" work folder with a plain file makes the background load fail. The
		// error toast names the manifest copy that could not be written there.
		work.delete();
		work.createNewFile();
		ApkPermListActivity broken = openFile(apk);
		assertTrue(broken.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("AndroidManifest.old.xml"));
	}

	@Test
	public void installedAppOpensByPackage() throws Exception {
		ApkPermListActivity activity = openInstalled(0);
		assertEquals("Installed Sample", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
		assertEquals(2, activity.groupAdapter.getGroupCount());
		Button remove = activity.findViewById(R.id.remove_button);
		assertEquals("Remove and reinstall", remove.getText().toString());
		assertEquals(View.VISIBLE, remove.getVisibility());

		// For an installed package, the feedback button opens the system app-details page for that
		// package.
		activity.findViewById(R.id.feedback_button).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.sample", details.getDataString());

		Button back = activity.findViewById(R.id.back_button);
		assertEquals("Close", back.getText().toString());
		back.performClick();
		assertTrue(activity.isFinishing());

		// System apps get no remove button.
		ApkPermListActivity system = openInstalled(ApplicationInfo.FLAG_SYSTEM);
		assertEquals(View.GONE, system.findViewById(R.id.remove_button).getVisibility());
	}

	@Test
	public void selectionGoesToTheRemoveScreen() throws Exception {
		ApkPermListActivity activity = openFile(apk);
		ExpandableListView groups = activity.findViewById(R.id.group_list);

		// With nothing selected, the screen asks for confirmation first, and confirming sends an
		// empty list of sections.
		activity.findViewById(R.id.remove_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent none = shadowOf(activity).getNextStartedActivity();
		assertEquals(PermRemoveActivity.class.getName(), none.getComponent().getClassName());
		assertEquals(0, none.getStringArrayListExtra("removingSections").size());

		// Group 1 holds INTERNET, CAMERA, CUSTOM; tapping CAMERA twice leaves it unselected.
		for (int child : new int[]{0, 1, 1, 2}) {
			// Child positions are turned into flat list positions because the list's item click
			// works on flat positions.
			groups.performItemClick(null, groups.getFlatListPosition(
					ExpandableListView.getPackedPositionForChild(1, child)), 0);
		}
		ImageView check = activity.groupAdapter.getChildView(1, 0, false, null, null).findViewById(R.id.check_icon);
		assertEquals(R.drawable.checked, shadowOf(check.getDrawable()).getCreatedFromResId());
		check = activity.groupAdapter.getChildView(1, 1, false, null, null).findViewById(R.id.check_icon);
		assertEquals(R.drawable.unchecked, shadowOf(check.getDrawable()).getCreatedFromResId());

		List<String> expected = new ArrayList<String>();
		for (Object o : activity.usesPermissions) {
			PermissionEntry pe = (PermissionEntry) o;
			// Expected ranges are gathered in usesPermissions order as "startIndex,endIndex",
			// which is the format sent in "removingSections".
			if (pe.name.equals("android.permission.INTERNET") || pe.name.endsWith("CUSTOM")) {
				expected.add(pe.startIndex + "," + pe.endIndex);
			}
		}
		// Pressed twice: the second press repeats the selection, which is not sent twice.
		for (int press = 0; press < 2; press++) {
			activity.findViewById(R.id.remove_button).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(expected, intent.getStringArrayListExtra("removingSections"));
			assertEquals(apk.getPath(), intent.getStringExtra("apkPath"));
			assertEquals("com.example.sample", intent.getStringExtra("packagePath"));
			assertEquals("1", intent.getStringExtra("isApk"));
		}
	}

	@Test
	public void nestedSelectionsKeepTheOuterElement() throws Exception {
		ApkPermListActivity activity = openFile(apk);
		// addPermission is private, so it is called through reflection to feed in ranges that
		// overlap.
		Method add = ApkPermListActivity.class.getDeclaredMethod("addPermission", PermissionEntry.class);
		add.setAccessible(true);
		add.invoke(activity, new PermissionEntry(300, 400));
		add.invoke(activity, new PermissionEntry(100, 200));
		// (250,500) contains the earlier (300,400), which is dropped. (120,180) lies inside
		// (100,200) and is ignored, as is the second (100,200), which leaves two ranges.
		add.invoke(activity, new PermissionEntry(250, 500));
		add.invoke(activity, new PermissionEntry(120, 180));
		add.invoke(activity, new PermissionEntry(100, 200));
		activity.findViewById(R.id.remove_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Arrays.asList("100,200", "250,500"), intent.getStringArrayListExtra("removingSections"));
	}

	@Test
	public void tabsAndSwipesChangeThePage() throws Exception {
		ApkPermListActivity activity = openFile(apk);
		android.support.v4.view.ViewPager pager = activity.findViewById(R.id.pager);
		int[] tabs = {R.id.tab_all, R.id.tab_used, R.id.tab_others};
		for (int page : new int[]{2, 1, 0}) {
			activity.findViewById(tabs[page]).performClick();
			assertEquals(page, pager.getCurrentItem());
			assertEquals(page, activity.currentTab);
			for (int t = 0; t < 3; t++) {
				// The selected tab and the others use two fixed text colors, given here as signed
				// ARGB ints.
				assertEquals(t == page ? -16470310 : -13421773,
						((TextView) activity.findViewById(tabs[t])).getCurrentTextColor());
			}
			assertNotNull(activity.headerImage.getAnimation());
		}
		// A right arrow scroll from page 0 moves to page 1, and the tab colors follow the page.
		pager.arrowScroll(View.FOCUS_RIGHT);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(-16470310, activity.tabUsed.getCurrentTextColor());
	}

	@Test
	public void backInstallsTheApkWhenUnknownSourcesAreAllowed() throws Exception {
		ApkPermListActivity activity = openFile(apk);
		activity.findViewById(R.id.back_button).performClick();
		// Without permission for unknown sources, the button shows a toast and opens the
		// application settings.
		assertEquals("Please allow installs from unknown sources first", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// Once the setting is on, the same button starts the system installer on the APK, and the
		// screen stays open.
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		activity.findViewById(R.id.back_button).performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertFalse(activity.isFinishing());
	}
}
