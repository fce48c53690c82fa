package com.gmail.heagoo.permlistutil;

/**
 * Told the replacement file chosen for an entry of the APK.
 */
interface PathChangeListener {
	void setExtractedPath(String path, String entryName);
}
