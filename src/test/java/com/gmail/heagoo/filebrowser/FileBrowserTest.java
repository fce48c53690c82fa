/*
 * Robolectric tests for the file browser screen, run against a real folder tree made under the
 * emulated external storage. A shadow of the platform context decides whether a removable card
 * exists, and `open` seeds the saved "LastApkDirectory" preference before starting the activity.
 * The tests cover navigation, the rows and their icons, opening files, the long-press delete and
 * rename menu, and switching between internal storage and the card.
 */
package com.gmail.heagoo.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.gmail.heagoo.apkpermremover.FileListActivity;
import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.permlistutil.ApkPermListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileBrowserTest.CardContext.class)
public class FileBrowserTest {

	/** A device whose second external files folder lies on a removable card, unmounted when none is set. */
	@Implements(className = "android.app.ContextImpl")
	public static class CardContext extends ShadowContextImpl {
		/**
		 * Static so that a test can add or remove the card between calls. setUp resets it to null
		 * so a card set in one test does not carry over to the next.
		 */
		static File card;

		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			// The app-specific suffix is added to both roots, just as the platform reports per-app
			// folders on each storage volume.
			String app = "/Android/data/com.gmail.heagoo.apkpermremover/files";
			File internal = new File(Environment.getExternalStorageDirectory() + app);
			// The second slot is null while no card is set, which stands for an unmounted card.
			return new File[]{internal, card == null ? null : new File(card + app)};
		}
	}

	private File root;

	@Before
	public void setUp() throws Exception {
		CardContext.card = null;
		// The tree holds one folder and three files. b.apk is created before a.txt, so the sorted
		// listing cannot come from creation order.
		root = new File(Environment.getExternalStorageDirectory(), "browse");
		new File(root, "docs/inner").mkdirs();
		new File(root, "b.apk").createNewFile();
		new File(root, "a.txt").createNewFile();
		new File(root, "c.txt").createNewFile();
	}

	private FileListActivity open(String lastDir) {
		// This first activity is only built, not set up, and serves just as a context for writing
		// the preference before the real screen reads it.
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).get();
		if (lastDir != null) {
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString("LastApkDirectory", lastDir).commit();
		}
		// A second activity is set up so that its startup reads the preference written above.
		return Robolectric.buildActivity(FileListActivity.class).setup().get();
	}

	private static String path(FileListActivity activity) {
		return ((TextView) activity.findViewById(R.id.path_text)).getText().toString();
	}

	/**
	 * Joins entry names with single spaces, so "..", "docs" and "a.txt" give ".. docs a.txt".
	 */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(((FileEntry) list.getAdapter().getItem(i)).name).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void browsesFromTheSavedFolderAndMoves() {
		FileListActivity activity = open(root.getPath());
		ListView list = activity.findViewById(R.id.file_list);
		assertEquals(root.getPath(), path(activity));
		// Folders come before files and the parent entry comes first, giving positions 0 "..", 1
		// docs, 2 a.txt, 3 b.apk and 4 c.txt.
		assertEquals(".. docs a.txt b.apk c.txt", names(list));
		ImageView apkIcon = list.getAdapter().getView(3, null, list).findViewById(R.id.file_icon);
		// Only the .apk file gets the APK icon; a.txt, at position 2, gets the generic file icon.
		assertEquals(R.drawable.apk_icon, shadowOf(apkIcon.getDrawable()).getCreatedFromResId());
		ImageView textIcon = list.getAdapter().getView(2, null, list).findViewById(R.id.file_icon);
		assertEquals(R.drawable.file, shadowOf(textIcon.getDrawable()).getCreatedFromResId());

		list.performItemClick(null, 1, 1);
		assertEquals(root.getPath() + "/docs", path(activity));
		assertEquals(".. inner", names(list));
		list.performItemClick(null, 0, 0);
		assertEquals(root.getPath(), path(activity));

		// Up from a folder directly under the root reaches the root, which has no '..'.
		String first = "/" + root.getPath().split("/")[1];
		FileListActivity top = open(first);
		ListView topList = top.findViewById(R.id.file_list);
		topList.performItemClick(null, 0, 0);
		assertEquals("/", path(top));
		assertFalse(names(topList).startsWith(".."));
		// The entry for that folder is found by its name without the leading slash, and tapping it
		// must lead back to the same folder.
		int pos = Arrays.asList(names(topList).split(" ")).indexOf(first.substring(1));
		topList.performItemClick(null, pos, pos);
		assertEquals(first, path(top));

		// A saved folder that no longer exists makes the screen fall back to the external storage
		// root.
		FileListActivity fresh = open(root.getPath() + "/gone");
		assertEquals(Environment.getExternalStorageDirectory().getPath(), path(fresh));
	}

	@Test
	public void tappingFilesOpensThem() {
		FileListActivity activity = open(root.getPath());
		ListView list = activity.findViewById(R.id.file_list);
		// Position 3 is b.apk. Opening it also saves the current folder as "LastApkDirectory" for
		// the next visit.
		list.performItemClick(null, 3, 3);
		Intent apk = shadowOf(activity).getNextStartedActivity();
		assertEquals(ApkPermListActivity.class.getName(), apk.getComponent().getClassName());
		assertEquals(root.getPath() + "/b.apk", apk.getStringExtra("apkPath"));
		assertEquals(root.getPath(), PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("LastApkDirectory", null));

		list.performItemClick(null, 2, 2);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + root.getPath() + "/a.txt", view.getDataString());
		assertEquals("text/plain", view.getType());
	}

	private static void menu(ListView list, int position, int item) {
		// Returning false lets the list go on to build its context menu. That menu is then built
		// by hand, and the item with the given id is run, 1 for Delete and 2 for Rename.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
		ContextMenuBuilder menu = new ContextMenuBuilder(list.getContext());
		list.createContextMenu(menu);
		assertEquals("Delete", menu.getItem(0).getTitle().toString());
		assertEquals("Rename", menu.getItem(1).getTitle().toString());
		menu.performIdentifierAction(item, 0);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The dialog's button handling posts work to the main looper, so the looper is idled
		// before the effects are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressDeletesAndRenames() {
		FileListActivity activity = open(root.getPath());
		ListView list = activity.findViewById(R.id.file_list);
		// A long press on the ".." entry returns true, which consumes the press so no delete or
		// rename menu opens for the parent.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));

		// Deletes c.txt, the last entry, both on disk and in the listing.
		menu(list, 4, 1);
		assertFalse(new File(root, "c.txt").exists());
		assertEquals(".. docs a.txt b.apk", names(list));

		// A name that exists already is refused.
		menu(list, 2, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("a.txt", input.getText().toString());
		input.setText("b.apk");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("b.apk already exists!", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(root, "a.txt").exists());
		assertEquals(".. docs a.txt b.apk", names(list));

		menu(list, 2, 2);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("notes.txt");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(root, "notes.txt").exists());
		assertEquals(".. docs notes.txt b.apk", names(list));

		// The negative button closes the dialog and leaves the file untouched.
		menu(list, 2, 2);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertTrue(new File(root, "notes.txt").exists());
	}

	@Test
	public void sdCardToggleSwitchesStorage() {
		FileListActivity activity = open(root.getPath());
		ImageView icon = activity.findViewById(R.id.sd_card_icon);
		activity.findViewById(R.id.sd_card_toggle).performClick();
		// With no card, the toggle shows a toast and keeps both the card icon and the current
		// folder.
		assertEquals("Can not find external SD card!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.storage_sdcard, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(root.getPath(), path(activity));

		// The card folder is placed next to the external storage root, outside it, so the two
		// storage roots are separate.
		File card = new File(root.getParentFile().getParentFile(), "card");
		new File(card, "photos").mkdirs();
		CardContext.card = card;
		activity.findViewById(R.id.sd_card_toggle).performClick();
		assertEquals(R.drawable.storage_internal, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The first press with a card present shows the external storage root along with the
		// internal-storage icon.
		assertEquals(Environment.getExternalStorageDirectory().getPath(), path(activity));

		activity.findViewById(R.id.sd_card_toggle).performClick();
		// The next press shows the card folder itself, without the app-specific suffix the shadow
		// added, and switches back to the card icon.
		assertEquals(card.getPath(), path(activity));
		assertEquals(R.drawable.storage_sdcard, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
