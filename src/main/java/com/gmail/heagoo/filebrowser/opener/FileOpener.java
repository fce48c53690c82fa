/*
 * Starts an ACTION_VIEW intent for a file path, with a MIME type guessed from the file's
 * extension.
 */
package com.gmail.heagoo.filebrowser.opener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Hands a file to whatever app views its type.
 */
public final class FileOpener {

	public static void open(Context context, String path) {
		String type = null;
		// lastIndexOf takes only the final extension, so "a.tar.gz" looks up "gz"; the extension
		// is lower-cased because MimeTypeMap's table uses lowercase keys.
		int dot = path.lastIndexOf('.');
		if (dot != -1) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					path.substring(dot + 1).toLowerCase());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
		// NEW_TASK is needed when the given context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
