/*
 * Robolectric tests for the manifest page of the permission screen. The decoded manifest text that
 * the screen writes into its temporary folder is read back, and the adapter's rows and `TagParser`
 * pairing are checked line by line against it. Tapping an element leads to the pro-version dialog.
 */
package com.gmail.heagoo.permlistutil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gmail.heagoo.TestApks;
import com.gmail.heagoo.apkpermremover.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManifestTabTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ApkPermListActivity activity;
	private ListView list;
	private ManifestAdapter adapter;
	private List<String> lines;

	@Before
	public void setUp() throws Exception {
		activity = PermListTest.openFile(TestApks.build(tmp.getRoot(), "com.example.sample",
				"android.permission.INTERNET", "android.permission.CAMERA"));
		// The manifest list lives on the page behind this tab.
		activity.findViewById(R.id.tab_others).performClick();
		list = activity.findViewById(R.id.manifest_list);
		adapter = (ManifestAdapter) list.getAdapter();
		// tempDir is joined to the file name without a separator, so it has to end with one.
		lines = Files.readAllLines(Paths.get(activity.tempDir + "AndroidManifest.parsed.xml"));
	}

	@Test
	public void listsEveryLineOfTheManifest() {
		// One row per line of the decoded text, each showing the line exactly as written.
		assertEquals(lines.size(), adapter.getCount());
		for (int i = 0; i < lines.size(); i++) {
			TextView row = (TextView) adapter.getView(i, null, list);
			assertEquals(lines.get(i), row.getText().toString());
		}
	}

	@Test
	public void pairsStartAndEndLines() {
		int activityLine = lines.indexOf("        <activity android:name=\".Main\">");
		int activityEnd = lines.indexOf("        </activity>");
		// Both the start line and the end line of a pair point to the same open and close indexes,
		// so either line can find the whole element.
		TagParser start = adapter.lines.get(activityLine);
		assertEquals(activityLine, start.openIndex);
		assertEquals(activityEnd, start.closeIndex);
		TagParser end = adapter.lines.get(activityEnd);
		assertEquals(activityLine, end.openIndex);
		assertEquals(activityEnd, end.closeIndex);

		// A self-closing line is paired with itself.
		TagParser permission = adapter.lines.get(3);
		assertTrue(permission.selfClosing);
		assertEquals(3, permission.openIndex);
		assertEquals(3, permission.closeIndex);

		TagParser manifest = adapter.lines.get(1);
		assertEquals(lines.size() - 1, manifest.closeIndex);
		// prefixCount counts leading indent units; with a four-space unit, a line indented by four
		// spaces gives 1.
		assertEquals(1, adapter.lines.get(5).prefixCount);
		assertFalse(adapter.lines.get(0).hasTag);
		// The tag name is read without the "/" of a self-closing element.
		assertEquals("supports-screens", new TagParser(ManifestAdapter.KIND_START, "    <supports-screens/>", "    ").getTagName());
	}

	@Test
	public void selectingAnElementNeedsThePurchase() {
		list.performItemClick(null, 3, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pro version only", shadowOf(dialog).getTitle().toString());
		assertEquals("Removing any element of the manifest is a feature of the pro version.",
				shadowOf(dialog).getMessage().toString());
		// The tapped row keeps a color-0 background, so it is not marked as selected.
		assertEquals(0, ((ColorDrawable) adapter.getView(3, null, list).getBackground()).getColor());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.gmail.heagoo.apkpermremover.pro", market.getDataString());

		// The row's own click listener goes the same way; Cancel closes the dialog.
		adapter.getView(2, null, list).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
