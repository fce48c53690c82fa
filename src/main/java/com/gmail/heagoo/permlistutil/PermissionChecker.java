package com.gmail.heagoo.permlistutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final class PermissionChecker {

	/**
	 * The purchase check for the manifest page's selections. They belong to the pro edition,
	 * a package of its own; this edition never has them.
	 */
	static boolean isAllowed(String packageName) {
		return false;
	}

	/**
	 * The first signature of an installed package, as hex, or null when it can't be read.
	 */
	static String getCertificate(PackageManager pm, String packageName) {
		try {
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				return info.signatures[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The stem of the key pair shipped in assets (stem.x509.pem and stem.pk8).
	 */
	static String getKeyName(Context context, String defaultName) {
		return defaultName;
	}
}
