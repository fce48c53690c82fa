/*
 * Checks MainActivity, and the screens and dialogs it reaches, under Robolectric: the three
 * navigation buttons, the help page's choice of language, the compression-level dialog's checks
 * and the exit button's rating prompt. setUp builds a fresh MainActivity for each test. Results
 * are read back from shared preferences and from the shadow toast, dialog and process records, and
 * button finds dialog buttons by their label.
 */
package com.gmail.heagoo.apkpermremover;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void buttonsOpenTheirScreens() {
		// The two arrays pair by index. Each click's intent is taken off the started-activity
		// queue before the next click, so each check sees only its own button's intent.
		int[] buttons = {R.id.app_list_button, R.id.file_list_button, R.id.help_button};
		Class<?>[] screens = {AppListActivity.class, FileListActivity.class, HelpActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void helpFollowsTheLanguageAndItsButtonsWork() {
		Locale saved = Locale.getDefault();
		// Chinese and Russian have their own pages, while German falls back to help.htm.
		String[][] cases = {{"zh", "help_zh.htm"}, {"ru", "help_ru.htm"}, {"de", "help.htm"}};
		try {
			for (String[] c : cases) {
				Locale.setDefault(new Locale(c[0]));
				HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
				WebView web = help.findViewById(R.id.help_web_view);
				assertEquals("file:///android_asset/" + c[1], shadowOf(web).getLastLoadedUrl());
			}
		} finally {
			// The default locale is global to the JVM, so it is restored even when an assertion
			// fails.
			Locale.setDefault(saved);
		}
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.settings_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CompressionLevelDialog);
		help.findViewById(R.id.close_button).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void compressionLevelIsCheckedBeforeItIsStored() {
		CompressionLevelDialog dialog = new CompressionLevelDialog(main);
		dialog.show();
		EditText input = dialog.findViewById(R.id.compression_level_input);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

		// 12 is outside the 0-9 range and an empty field is no number; neither value is stored,
		// and the dialog stays open until 7 is accepted.
		input.setText("12");
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals("Compression level must be in the range of 0-9", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		input.setText("");
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals("Invalid value!", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("compression_level"));

		input.setText("7");
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals(7, prefs.getInt("compression_level", 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitEndsTheProcessUntilTheRatingIsDue() {
		SharedPreferences prefs = main.getSharedPreferences("rateThisApp", 0);
		main.findViewById(R.id.exit_button).performClick();
		// The first press both kills the process and counts itself, taking counter from 0 to 1 in
		// the rateThisApp preferences.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(1, prefs.getLong("counter", 0));

		// The seventh press within a day of the first still exits.
		ShadowProcess.clearKilledProcesses();
		prefs.edit().putLong("counter", 5).commit();
		main.findViewById(R.id.exit_button).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(ShadowDialog.getLatestDialog());

		// A day later it asks for a rating; "No, thanks" is remembered.
		ShadowProcess.clearKilledProcesses();
		// 25 * 3600000 ms is 25 hours, so the first launch now lies more than a day back.
		prefs.edit().putLong("firstLaunchTime", System.currentTimeMillis() - 25 * 3600000L).commit();
		main.findViewById(R.id.exit_button).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		button(rate, "No, thanks").performClick();
		assertTrue(prefs.getBoolean("dontShowAgain", false));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void rateOpensTheMarketPage() {
		// counter 6 and firstLaunchTime 1 (the epoch's first millisecond, long past) make the very
		// first press due for the rating dialog.
		main.getSharedPreferences("rateThisApp", 0).edit().putLong("counter", 6)
				.putLong("firstLaunchTime", 1L).commit();
		main.findViewById(R.id.exit_button).performClick();
		button(ShadowDialog.getLatestDialog(), "Rate APK Permission Remover").performClick();
		// The market intent is read from the application's shadow, not the activity's.
		Intent market = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.gmail.heagoo.apkpermremover", market.getDataString());
	}

	/**
	 * Finds a dialog button by its exact text with a depth-first search of the decor view; the
	 * first match in child order wins, and null means there is none.
	 */
	static Button button(Dialog dialog, String text) {
		return find(dialog.getWindow().getDecorView(), text);
	}

	private static Button find(View view, String text) {
		// contentEquals compares the String with the button's CharSequence text, so styled text
		// still matches on its characters.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
