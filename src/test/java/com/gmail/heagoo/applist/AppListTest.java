/*
 * Robolectric tests for the app picker screen: four packages are installed into the shadow package
 * manager, the activity is started, and setUp pumps the main looper until the background loader
 * has delivered both the app list and its icons. Each test then reads the shared `list` adapter
 * through `label` and the `AppEntry` items, so every test depends on that wait having finished.
 */
package com.gmail.heagoo.applist;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gmail.heagoo.TestApks;
import com.gmail.heagoo.apkpermremover.AppListActivity;
import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.permlistutil.ApkPermListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	/**
	 * Built fresh for each test in setUp; the tests only read it after the loading wait has ended.
	 */
	private AppListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Labels are given in mixed case and out of order, so the sorted result can show that
		// sorting ignores case.
		install("com.example.zebra", "zebra Notes", 0);
		install("com.example.alpha", "Alpha Camera", 0);
		install("com.example.mail", "Mail", 0);
		// A system app is installed so that the count of four can show system apps are left out.
		install("com.android.system", "A System App", ApplicationInfo.FLAG_SYSTEM);
		activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
		list = activity.findViewById(R.id.app_list);
		// The loader calls back twice: with the apps, then with their icons.
		View loading = activity.findViewById(R.id.loading_layout);
		// Waits at most 200 rounds of 20 ms, about four seconds. Each round idles the main looper
		// so callbacks posted by the loader thread run. The wait ends only when the loading layout
		// is gone and every entry has an icon.
		for (int i = 0; i < 200 && (loading.getVisibility() != View.GONE || !iconsLoaded()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Returns false for an empty adapter, so the wait cannot end before the first callback has
	 * filled the list.
	 */
	private boolean iconsLoaded() {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AppEntry) list.getAdapter().getItem(i)).icon == null) {
				return false;
			}
		}
		return list.getAdapter().getCount() > 0;
	}

	/**
	 * Every fake app gets an APK path of the form /data/app/<package>/base.apk, which the
	 * permission screen test later reads back.
	 */
	private static void install(String pkg, String label, int flags) {
		TestApks.install(pkg, label, flags, "/data/app/" + pkg + "/base.apk");
	}

	private String label(int position) {
		return ((AppEntry) list.getAdapter().getItem(position)).label;
	}

	@Test
	public void loadsUserAppsSortedWithTheirRows() {
		assertEquals("Select an app", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		assertTrue(activity.findViewById(R.id.search_edit).isEnabled());
		assertTrue(activity.findViewById(R.id.search_button).isEnabled());
		// The user apps, this one among them, by label with case ignored.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Alpha Camera", label(0));
		// The app under test is listed among the installed user apps, so the count is four
		// although only three user apps were installed here.
		assertEquals("APK Permission Remover", label(1));
		assertEquals("Mail", label(2));
		assertEquals("zebra Notes", label(3));

		// The row view is built straight from the adapter, with no recycled view, to check the
		// label, package-name and icon bindings.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alpha Camera", ((TextView) row.findViewById(R.id.app_label)).getText().toString());
		assertEquals("com.example.alpha", ((TextView) row.findViewById(R.id.app_details)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
	}

	@Test
	public void appsFromTheLoaderThreadReachTheListOnTheUiThread() throws Exception {
		// An empty list is delivered from a thread other than the UI thread, which is how the real
		// loader calls back.
		Thread loader = new Thread(() -> activity.onAppsLoaded(new ArrayList()));
		loader.start();
		loader.join();
		// The list view has not been told yet, so its adapter still holds what it shows.
		assertEquals(4, list.getAdapter().getCount());
		// Only after the posted update runs on the main looper does the adapter become empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void searchFiltersByLabelAndClearShowsAll() {
		// An empty keyword gives a toast and leaves all four apps listed.
		activity.findViewById(R.id.search_button).performClick();
		assertEquals("Please input the keyword to search", ShadowToast.getTextOfLatestToast());
		assertEquals(4, list.getAdapter().getCount());

		ShadowToast.reset();
		((TextView) activity.findViewById(R.id.search_edit)).setText("  CAMERA ");
		activity.findViewById(R.id.search_button).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alpha Camera", label(0));
		assertEquals(0, ShadowToast.shownToastCount());

		activity.findViewById(R.id.clear_button).performClick();
		assertEquals("", ((TextView) activity.findViewById(R.id.search_edit)).getText().toString());
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void tappingAnAppOpensItsPermissions() {
		// Position 2 in the sorted list is "Mail". The intent carries its APK path as "apkPath"
		// and its package name as "packagePath", and the picker itself stays open.
		list.performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ApkPermListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("/data/app/com.example.mail/base.apk", intent.getStringExtra("apkPath"));
		assertEquals("com.example.mail", intent.getStringExtra("packagePath"));
		assertFalse(activity.isFinishing());
	}
}
