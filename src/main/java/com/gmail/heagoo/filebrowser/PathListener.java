package com.gmail.heagoo.filebrowser;

/**
 * Told of every folder change, and asked first about every tapped file.
 */
public interface PathListener {
	void setCurrentPath(String path);

	/**
	 * Returns true when the file was handled, so it is not opened by FileOpener.
	 */
	boolean openApk(String filePath);
}
