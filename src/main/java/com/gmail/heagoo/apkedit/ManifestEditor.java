/*
 * Reads the whole binary manifest at oldPath into memory and marks every byte covered by a given
 * section as dropped. It then copies the remaining bytes in order, rewrites the little-endian
 * 32-bit total size at bytes 4 to 7, and writes the result to newPath. Sections arrive as
 * PermissionEntry objects whose startIndex and endIndex are byte offsets, such as the ones
 * ManifestDecoder records for each element.
 */
package com.gmail.heagoo.apkedit;

import com.gmail.heagoo.common.FileUtil;
import com.gmail.heagoo.manifest.PermissionEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Removes elements from a binary AndroidManifest.xml by cutting out their byte ranges.
 */
public final class ManifestEditor {
	private final String oldPath;
	private final String newPath;

	public ManifestEditor(String oldPath, String newPath) {
		this.oldPath = oldPath;
		this.newPath = newPath;
	}

	/**
	 * Writes the old file less each range [startIndex, endIndex) to the new path, with the
	 * document's total size fixed.
	 */
	public final void removeSections(List sections) throws IOException {
		byte[] data;
		InputStream input = new FileInputStream(oldPath);
		try {
			data = FileUtil.readAll(input);
		} finally {
			input.close();
		}
		// Marking bytes, instead of cutting ranges one after another, keeps the offsets of later
		// sections valid and drops overlapping or duplicate sections only once.
		boolean[] dropped = new boolean[data.length];
		for (PermissionEntry section : (List<PermissionEntry>) sections) {
			// A start below 8 is refused so the header, including the size field patched below,
			// always survives; empty, reversed or overlong ranges throw before anything is
			// written.
			if (section.startIndex < 8 || section.endIndex > data.length
					|| section.startIndex >= section.endIndex) {
				throw new IOException("Bad section " + section);
			}
			for (int i = section.startIndex; i < section.endIndex; i++) {
				dropped[i] = true;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		for (int i = 0; i < data.length; i++) {
			if (!dropped[i]) {
				out.write(data[i]);
			}
		}
		byte[] result = out.toByteArray();
		int size = result.length;
		// Example: 1000 bytes less one 200-byte section gives size 800, stored as 0x20, 0x03,
		// 0x00, 0x00.
		result[4] = (byte) size;
		result[5] = (byte) (size >> 8);
		result[6] = (byte) (size >> 16);
		result[7] = (byte) (size >> 24);
		OutputStream output = new FileOutputStream(newPath);
		try {
			output.write(result);
		} finally {
			output.close();
		}
	}
}
