/*
 * Runs the app in Robolectric as a manual check. Without the apk system property it launches
 * MainActivity with a launcher intent; with -Dapk it views that file in ApkPermListActivity and
 * waits for the load. Native graphics mode lets the decor view be drawn into a real bitmap, which
 * is saved as a PNG, after which every visible text is printed.
 */
package com.gmail.heagoo.apkpermremover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gmail.heagoo.TestApks;
import com.gmail.heagoo.permlistutil.ApkPermListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would (or, given -Dapk=FILE, opens that file as a file manager
 * would), then writes a screenshot to target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		String apk = System.getProperty("apk", "");
		Activity activity;
		if (apk.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
					Uri.fromFile(new File(apk).getAbsoluteFile()), "application/vnd.android.package-archive");
			activity = Robolectric.buildActivity(ApkPermListActivity.class, intent).setup().get();
			TestApks.waitForLoad(activity);
		}
		// Runs any work still queued on the main looper, so the screen has settled before it is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + png);
		printTexts(root);
	}

	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree, so the recursion stops there; buttons
		// and inputs are TextViews, so their texts print too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
