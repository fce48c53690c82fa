/*
 * Tests, under Robolectric, the path from the permission list screen to PermRemoveActivity, which
 * builds a new APK on a background worker and writes it to outApkPath. Each test builds a small
 * APK with INTERNET and CAMERA, picks INTERNET and presses Remove; remove() returns the intent
 * that press started, and rebuild() opens PermRemoveActivity with it, joins the worker, then idles
 * the main looper. The tests check the new APK's signature, manifest, replaced icon and
 * compression, the backup of an installed app, the choices offered on a signature mismatch, and
 * behaviour across recreation.
 */
package com.gmail.heagoo.permlistutil;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.gmail.heagoo.TestApks;
import com.gmail.heagoo.apkpermremover.R;
import com.gmail.heagoo.manifest.ManifestDecoder;
import com.gmail.heagoo.manifest.PermissionEntry;
import com.gmail.heagoo.permlistutil.backup.BackupDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RebuildTest {

	/**
	 * Each test gets a fresh directory, so APKs and pictures written by one test are not seen by
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File apk;

	@Before
	public void setUp() throws Exception {
		// The APK is rebuilt before every test because missingInputApkFailsWithItsError deletes
		// it.
		apk = TestApks.build(tmp.getRoot(), "com.example.sample", "android.permission.INTERNET",
				"android.permission.CAMERA");
		// With unknown sources allowed, the install button starts the package installer; the
		// mismatch test sets this to 0 to reach the toast path.
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
	}

	/** Selects INTERNET in the groups page, presses Remove and lets the new screen build. */
	private ActivityController<PermRemoveActivity> rebuild(Intent open, String picture) throws Exception {
		ActivityController<PermRemoveActivity> controller =
				Robolectric.buildActivity(PermRemoveActivity.class, remove(open, picture)).setup();
		// The APK is built on the worker thread, so the test waits for that thread before looking
		// at the result.
		controller.get().worker.join();
		// Running the main looper's queued work lets the result the worker posted take effect,
		// such as the installer intent or the result layout; the assertions that follow depend on
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private Intent remove(Intent open, String picture) throws Exception {
		ApkPermListActivity list = PermListTest.open(open);
		// When a picture is given, the image list maps res/drawable/icon.png to that file, and the
		// rebuilt APK is expected to carry its bytes.
		if (picture != null) {
			ListView images = list.findViewById(R.id.dynamic_list);
			((ZipImageAdapter) images.getAdapter()).setExtractedPath(picture, "res/drawable/icon.png");
		}
		ExpandableListView groups = list.findViewById(R.id.group_list);
		// This clicks child 0 of group 0; the tests expect it to be INTERNET, since CAMERA is the
		// permission that survives.
		groups.performItemClick(null, groups.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		list.findViewById(R.id.remove_button).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	private PermRemoveActivity rebuildApk() throws Exception {
		return rebuild(new Intent().putExtra("apkPath", apk.getPath()), null).get();
	}

	/**
	 * The certificate string becomes the installed package's signature; whether it matches the
	 * app's own key decides between reinstalling and offering choices.
	 */
	private PermRemoveActivity rebuildInstalled(String certificate) throws Exception {
		return rebuild(PermListTest.install(apk, 0, certificate), null).get();
	}

	private static Intent installer(PermRemoveActivity activity) {
		// This takes the next started intent, so each call consumes one launch and the order of
		// calls in a test matters.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(activity.outApkPath, intent.getData().getPath());
		return intent;
	}

	@Test
	public void newApkLacksTheRemovedPermissionAndIsSigned() throws Exception {
		File picture = tmp.newFile("new.png");
		TestApks.image(picture, "png", 10, 10, Color.GREEN);
		PermRemoveActivity activity = rebuild(new Intent().putExtra("apkPath", apk.getPath()), picture.getPath()).get();
		installer(activity);
		assertTrue(activity.isFinishing());

		Certificate shipped = shippedCertificate();
		List<String> names = new ArrayList<String>();
		// The jar is opened with verification on; JarFile reports code signers for an entry only
		// after that entry has been read to the end, which is why each entry is read before its
		// signers are checked.
		try (JarFile jar = new JarFile(activity.outApkPath, true)) {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
				JarEntry entry = e.nextElement();
				byte[] content = jar.getInputStream(entry).readAllBytes();
				names.add(entry.getName());
				if (!entry.getName().startsWith("META-INF/")) {
					// Every entry outside META-INF must be signed with the first certificate from
					// the app's own key.
					assertEquals(shipped, entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0));
				}
				if (entry.getName().equals("META-INF/CERT.SF")) {
					// SHA-1, which Android reads at every level from the manifest's minSdk up.
					assertTrue(new String(content).contains("SHA1-Digest-Manifest: "));
				}
				if (entry.getName().equals("res/drawable/icon.png")) {
					assertArrayEquals(Files.readAllBytes(picture.toPath()), content);
				}
			}
			// The resolver turns each resource id into an "@id" string; the decoded XML is
			// discarded and only the collected entries are checked.
			ManifestDecoder decoder = new ManifestDecoder(id -> "@" + id);
			decoder.decode(jar.getInputStream(jar.getEntry("AndroidManifest.xml")), new ByteArrayOutputStream());
			List<String> permissions = new ArrayList<String>();
			for (Object o : decoder.getEntries()) {
				if (((PermissionEntry) o).tag.equals("uses-permission")) {
					permissions.add(((PermissionEntry) o).name);
				}
			}
			assertEquals("[android.permission.CAMERA]", permissions.toString());
			// The eight entries include the kept CAMERA permission and other tags that are not
			// uses-permission.
			assertEquals(8, decoder.getEntries().size());
		}
		// The signature files come first in the archive, followed by the other entries.
		assertEquals("[META-INF/MANIFEST.MF, META-INF/CERT.SF, META-INF/CERT.RSA, AndroidManifest.xml, "
				+ "res/drawable-hdpi-v4/banner.jpg, res/drawable/icon.png, resources.arsc]", names.toString());

		long stored = new File(activity.outApkPath).length();
		// A second build with compression_level 9 must be smaller than the first, which was made
		// before this preference was set.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("compression_level", 9).commit();
		PermRemoveActivity packed = rebuildApk();
		assertTrue(new File(packed.outApkPath).length() < stored);
		// An APK opened by file path is not backed up, so the backup directory stays empty.
		assertEquals(0, new File(activity.getExternalFilesDir("backup").getPath()).list().length);
	}

	/** The certificate that the app signs with, from its assets. */
	private static Certificate shippedCertificate() throws Exception {
		// The key the app signs with is read as X.509 from testkey.x509.pem in its assets.
		return CertificateFactory.getInstance("X.509").generateCertificate(
				RuntimeEnvironment.getApplication().getAssets().open("testkey.x509.pem"));
	}

	@Test
	public void installedAppIsBackedUpAndReinstalled() throws Exception {
		// The encoded certificate is wrapped as a Signature string, so the installed package looks
		// signed with the app's key and the rebuild goes straight to the installer.
		String certificate = new Signature(shippedCertificate().getEncoded()).toCharsString();
		PermRemoveActivity activity = rebuildInstalled(certificate);
		installer(activity);
		File backup = new File(activity.getExternalFilesDir("backup"), "com.example.sample.apk");
		// The backup is a byte-for-byte copy of the installed APK.
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(backup.toPath()));
		// A second rebuild of the same package must not add another row; exactly one row is
		// expected, pointing at the same file.
		rebuildInstalled(certificate);
		try (Cursor rows = new BackupDatabase(activity).getReadableDatabase().rawQuery(
				"SELECT apk_path FROM backups WHERE package_name = ?", new String[]{"com.example.sample"})) {
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			assertEquals(backup.getPath(), rows.getString(0));
		}
	}

	@Test
	public void otherSignatureOffersChoicesAndSurvivesRecreation() throws Exception {
		// This signature is not the app's key, so the result layout with uninstall, install and
		// settings buttons is shown instead of the installer being started.
		PermRemoveActivity activity = rebuildInstalled("0102");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_result).getVisibility());
		activity.findViewById(R.id.btn_uninstall).performClick();
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.sample", uninstall.getDataString());
		activity.findViewById(R.id.btn_install).performClick();
		installer(activity);
		activity.findViewById(R.id.btn_settings).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// With unknown sources turned off, install shows a toast and opens security settings
		// rather than the installer.
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		activity.findViewById(R.id.btn_install).performClick();
		assertEquals("Please enable installs from unknown sources to install the new APK", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		ActivityController<PermRemoveActivity> again = Robolectric.buildActivity(PermRemoveActivity.class,
				activity.getIntent()).setup();
		again.get().worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreation the worker is null and the result layout is still visible, so the
		// result comes back from saved state without a second build.
		again.recreate();
		assertNull(again.get().worker);
		assertEquals(View.VISIBLE, again.get().findViewById(R.id.layout_result).getVisibility());
	}

	@Test
	public void recreationBeforeTheResultBuildsFromTheSameInput() throws Exception {
		File picture = tmp.newFile("new.png");
		TestApks.image(picture, "png", 10, 10, Color.GREEN);
		Intent remove = remove(new Intent().putExtra("apkPath", apk.getPath()), picture.getPath());
		// Its state is saved before the built APK is reported, as when the screen turns.
		ActivityController<PermRemoveActivity> first = Robolectric.buildActivity(PermRemoveActivity.class, remove).create();
		first.get().worker.join();
		Bundle state = new Bundle();
		first.saveInstanceState(state);
		// The restored activity builds again, and its APK must still use the chosen picture.
		PermRemoveActivity again = Robolectric.buildActivity(PermRemoveActivity.class, remove).setup(state).get();
		again.worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		try (JarFile jar = new JarFile(again.outApkPath)) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()),
					jar.getInputStream(jar.getEntry("res/drawable/icon.png")).readAllBytes());
		}
	}

	@Test
	public void missingInputApkFailsWithItsError() throws Exception {
		ApkPermListActivity list = PermListTest.openFile(apk);
		list.findViewById(R.id.remove_button).performClick();
		// Confirming the dialog starts the remove screen for the file-path APK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent remove = shadowOf(list).getNextStartedActivity();
		// The input file is deleted before the remove screen opens, so the worker's read fails.
		assertTrue(apk.delete());
		PermRemoveActivity activity = Robolectric.buildActivity(PermRemoveActivity.class, remove).setup().get();
		activity.worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The toast shows the exception's simple class name and the missing path, and the screen
		// then finishes.
		assertEquals("NoSuchFileException: " + apk.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
