package com.gmail.heagoo.permlistutil.backup;

/**
 * The backup of one package's original APK.
 */
public final class BackupEntry {
	public String packageName;
	public String apkPath;
	public String time;
}
