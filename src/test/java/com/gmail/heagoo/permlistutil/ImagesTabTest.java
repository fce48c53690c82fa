/*
 * Robolectric tests for the images page of the permission screen: it lists the drawable entries of
 * a generated APK, opens them in a zip image viewer, extracts them to app storage, and replaces
 * them with images picked in a file dialog. Native graphics mode makes bitmaps decode with their
 * real sizes, so the widths and "Size" summaries can be checked. setUp opens the APK and switches
 * to the page that holds `dynamic_list`.
 */
package com.gmail.heagoo.permlistutil;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.gmail.heagoo.TestApks;
import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.filebrowser.FileEntry;
import com.gmail.heagoo.imageviewlib.ViewZipImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTabTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ApkPermListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		activity = PermListTest.openFile(TestApks.build(tmp.getRoot(), "com.example.sample",
				"android.permission.INTERNET"));
		// The images list lives on the page behind this tab, so the tab must be selected before
		// the list is looked up.
		activity.findViewById(R.id.tab_used).performClick();
		list = activity.findViewById(R.id.dynamic_list);
	}

	private String row(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Starts the viewer with the given intent and reads the width of the bitmap shown in the first
	 * child of its content view.
	 */
	private static int shownWidth(Intent intent) {
		ViewZipImageActivity viewer = Robolectric.buildActivity(ViewZipImageActivity.class, intent).setup().get();
		ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Selects the row with a long press, builds the context menu by hand and runs the item at the
	 * given index: 0 is extract and 1 is replace.
	 */
	private void menu(int position, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		list.createContextMenu(menu);
		menu.performItemAction(menu.getItem(item), 0);
	}

	@Test
	public void listsTheDrawablesAndShowsThem() {
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("res/drawable-hdpi-v4/banner.jpg", row(0, R.id.title));
		assertEquals("Size: 40 X 20", row(0, R.id.summary));
		assertEquals("res/drawable/icon.png", row(1, R.id.title));
		assertEquals("Size: 64 X 64", row(1, R.id.summary));
		ImageView thumbnail = list.getAdapter().getView(1, null, list).findViewById(R.id.icon);
		// The 64-pixel icon is shown as a 32-pixel thumbnail, while the viewer below shows it at
		// full width.
		assertEquals(32, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("res/drawable/icon.png", intent.getStringExtra("entryName"));
		assertEquals(64, shownWidth(intent));
	}

	@Test
	public void extractWritesTheImage() {
		// Extracts row 1, the icon, into the app's "image" external files folder under its base
		// name.
		menu(1, 0);
		File extracted = new File(activity.getExternalFilesDir("image"), "icon.png");
		assertTrue(extracted.length() > 0);
		assertEquals(extracted.getPath() + " extracted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replaceTakesAPickedImage() throws Exception {
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		new File(pictures, "old").mkdirs();
		// The Pictures folder holds a subfolder, a 100×50 PNG and a text file, so the picker's
		// filter can be checked.
		TestApks.image(new File(pictures, "big.png"), "png", 100, 50, Color.GREEN);
		new File(pictures, "notes.txt").createNewFile();

		menu(1, 1);
		FileSelectDialog picker = (FileSelectDialog) ShadowDialog.getLatestDialog();
		ListView files = picker.findViewById(R.id.file_list);
		assertEquals("..", ((FileEntry) files.getAdapter().getItem(0)).name);
		int pos = 1;
		// Searches from position 1, past "..", for the Pictures folder in the picker's starting
		// listing.
		while (!((FileEntry) files.getAdapter().getItem(pos)).name.equals("Pictures")) {
			pos++;
		}
		files.performItemClick(null, pos, pos);
		// The text file is left out, which leaves "..", the folder "old" and big.png.
		assertEquals(3, files.getAdapter().getCount()); // .., old, big.png: no text files
		// Going up and back shows that Pictures keeps its position in the parent listing.
		files.performItemClick(null, 0, 0);
		assertEquals("Pictures", ((FileEntry) files.getAdapter().getItem(pos)).name);
		files.performItemClick(null, pos, pos);
		// Position 2 is big.png, after ".." and "old".
		files.performItemClick(null, 2, 2);
		assertFalse(picker.isShowing());
		// After picking, the icon row reports the picked image's size, and the picker's folder is
		// remembered in the "config" preferences.
		assertEquals("Size: 100 X 50", row(1, R.id.summary));
		assertEquals(pictures.getPath(), activity.getSharedPreferences("config", 0).getString("image_select_path", null));

		list.performItemClick(null, 1, 1);
		// The viewer now shows the picked image, 100 pixels wide, instead of the APK's 64-pixel
		// icon.
		assertEquals(100, shownWidth(shadowOf(activity).getNextStartedActivity()));

		// The picker opens again in that folder; Cancel closes it.
		menu(0, 1);
		picker = (FileSelectDialog) ShadowDialog.getLatestDialog();
		files = picker.findViewById(R.id.file_list);
		assertEquals(3, files.getAdapter().getCount());
		// Going up from there reaches the root, which has no '..'.
		for (int i = 0; i < 20 && ((FileEntry) files.getAdapter().getItem(0)).name.equals(".."); i++) {
			files.performItemClick(null, 0, 0);
		}
		assertFalse(((FileEntry) files.getAdapter().getItem(0)).name.equals(".."));
		picker.findViewById(R.id.cancel).performClick();
		assertFalse(picker.isShowing());

		activity.findViewById(R.id.remove_button).performClick();
		Intent remove = shadowOf(activity).getNextStartedActivity();
		// Only the replaced icon is sent on. Keys are entry names inside the APK and values are
		// the picked file paths, at matching list positions.
		assertEquals("[res/drawable/icon.png]", remove.getStringArrayListExtra("imageReplaces_keys").toString());
		assertEquals("[" + pictures.getPath() + "/big.png]", remove.getStringArrayListExtra("imageReplaces_values").toString());
	}

	@Test
	public void anUnreadablePickCanBeReplacedAgain() throws Exception {
		ZipImageAdapter adapter = (ZipImageAdapter) list.getAdapter();
		String broken = tmp.newFile("broken.png").getPath();
		// An empty file cannot be decoded, and its size is shown as 0 × 0.
		adapter.setExtractedPath(broken, "res/drawable/icon.png");
		assertEquals("Size: 0 X 0", row(1, R.id.summary));
		// Setting the same unreadable file a second time must still work and give the same
		// summary.
		adapter.setExtractedPath(broken, "res/drawable/icon.png");
		assertEquals("Size: 0 X 0", row(1, R.id.summary));
	}
}
