/*
 * Builds real APK files for tests by writing a resource tree and a manifest to a directory and
 * running aapt on them, and fakes installed packages in Robolectric's package manager. build needs
 * aapt on the PATH and the framework resources at FRAMEWORK. install registers a PackageInfo whose
 * source paths point at a built APK. waitForLoad pumps the main looper until a screen's progress
 * view is gone.
 */
package com.gmail.heagoo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.gmail.heagoo.apkpermremover.R;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Makes small APKs with aapt for the tests: a manifest with the given uses-permissions, an
 * application with an activity and a service, and two drawables (64x64 PNG, 40x20 JPEG).
 */
public final class TestApks {

	/**
	 * The platform resources that aapt links against through -I, so that the manifest's android:
	 * attributes resolve.
	 */
	public static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	public static File build(File dir, String pkg, String... permissions) throws Exception {
		File res = new File(dir, "res");
		new File(res, "drawable").mkdirs();
		new File(res, "drawable-hdpi").mkdirs();
		new File(res, "values").mkdirs();
		image(new File(res, "drawable/icon.png"), "png", 64, 64, Color.RED);
		image(new File(res, "drawable-hdpi/banner.jpg"), "jpg", 40, 20, Color.BLUE);
		write(new File(res, "values/strings.xml"),
				"<resources><string name=\"app_name\">Sample App</string></resources>");
		// versionCode 3, minSdk 14 and targetSdk 28 are fixed; each permission becomes one
		// self-closing uses-permission line, in the given order, with duplicates kept.
		StringBuilder manifest = new StringBuilder("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + pkg + "\" android:versionCode=\"3\">\n<uses-sdk android:minSdkVersion=\"14\" android:targetSdkVersion=\"28\" />\n");
		for (String permission : permissions) {
			manifest.append("<uses-permission android:name=\"").append(permission).append("\" />\n");
		}
		manifest.append("<application android:label=\"@string/app_name\" android:icon=\"@drawable/icon\" android:debuggable=\"true\">\n"
				+ "<activity android:name=\".Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\" />"
				+ "</intent-filter></activity>\n<service android:name=\".Worker\" android:exported=\"false\" />\n"
				+ "</application>\n</manifest>\n");
		File manifestFile = new File(dir, "AndroidManifest.xml");
		write(manifestFile, manifest.toString());
		File apk = new File(dir, pkg + ".apk");
		// -f overwrites an APK already at the output path, and -M, -S and -F name the manifest,
		// the resource directory and the output.
		Process process = new ProcessBuilder("aapt", "package", "-f", "-M", manifestFile.getPath(),
				"-S", res.getPath(), "-I", FRAMEWORK, "-F", apk.getPath())
				.redirectErrorStream(true).start();
		// stderr is merged into stdout and read fully before waitFor, so a full pipe cannot stall
		// aapt and the failure message carries its errors.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IllegalStateException("aapt failed: " + output);
		}
		return apk;
	}

	/** Lets the permission screen's loader finish and its result reach the screen. */
	/** Installs a package with that label and flags, its APK at apkPath, signed as given. */
	public static void install(String pkg, String label, int flags, String apkPath, Signature... signatures) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		// Both source paths point at the same APK, so code reading either one finds the file.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apkPath;
		info.signatures = signatures;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static void waitForLoad(Activity activity) throws InterruptedException {
		View progress = activity.findViewById(R.id.progress);
		// Polls at most 200 times, 20 ms apart (about 4 s), idling the main looper each time so
		// that posted results run. It stops early once the progress view is GONE or the activity
		// is finishing, and returns without error on timeout.
		for (int i = 0; i < 200 && !activity.isFinishing() && progress.getVisibility() != View.GONE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void image(File file, String format, int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ImageIO.write(image, format, file);
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
