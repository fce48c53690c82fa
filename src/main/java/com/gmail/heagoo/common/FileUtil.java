package com.gmail.heagoo.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

	/**
	 * The app's folder of that name, made when missing, with a trailing separator so that file
	 * names can be appended straight to it.
	 */
	public static String getDirectoryPath(Context context, String name) {
		File dir = context.getExternalFilesDir(name);
		if (dir == null) {
			dir = new File(context.getFilesDir(), name);
		}
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/**
	 * Copies the whole input to the output; closes neither.
	 */
	public static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
	}

	/**
	 * The rest of the input, in memory; the input stays open.
	 */
	public static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		copy(input, buffer);
		return buffer.toByteArray();
	}
}
