/*
 * Tests the binary manifest decoder on the manifest from a generated APK. The decoder writes
 * indented XML text and records one `PermissionEntry` per element. Each entry holds byte offsets
 * into the binary data and line numbers in the text, and the test checks both against the raw
 * chunk headers and the decoded lines.
 */
package com.gmail.heagoo.manifest;

import com.gmail.heagoo.TestApks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ManifestDecoderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads a little-endian 16-bit value; the bytes 0x02, 0x01 give 0x0102, the chunk type stored
	 * at the start of each binary XML chunk.
	 */
	private static int u16(byte[] data, int at) {
		return (data[at] & 0xff) | ((data[at + 1] & 0xff) << 8);
	}

	@Test
	public void decodesTextAndEntries() throws Exception {
		byte[] binary;
		try (ZipFile zip = new ZipFile(TestApks.build(tmp.getRoot(), "com.example.sample",
				"android.permission.INTERNET", "com.example.permission.CUSTOM"))) {
			InputStream in = zip.getInputStream(zip.getEntry("AndroidManifest.xml"));
			binary = in.readAllBytes();
		}
		// Resource ids are printed as "@" plus eight upper-case hex digits, so an app resource id
		// starting 0x7F shows up as "@7F" followed by six digits.
		ManifestDecoder decoder = new ManifestDecoder(id -> String.format("@%08X", id));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decoder.decode(new ByteArrayInputStream(binary), out);
		// Splitting on newlines makes the array index the same as the line numbers held in each
		// entry's startPos and endPos.
		String[] lines = out.toString(StandardCharsets.UTF_8.name()).split("\n");

		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>", lines[0]);
		assertTrue(lines[1], lines[1].startsWith("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""));
		assertTrue(lines[1], lines[1].contains(" android:versionCode=\"3\"") && lines[1].contains(" package=\"com.example.sample\""));
		assertTrue(lines[2], lines[2].matches("    <uses-sdk android:minSdkVersion=\"14\" android:targetSdkVersion=\"28\" />"));
		assertEquals("    <uses-permission android:name=\"android.permission.INTERNET\" />", lines[3]);
		assertTrue(lines[5], lines[5].matches("    <application android:label=\"@7F[0-9A-F]{6}\" android:icon=\"@7F[0-9A-F]{6}\" android:debuggable=\"true\">"));
		assertEquals("        <service android:name=\".Worker\" android:exported=\"false\" />", lines[11]);
		assertEquals("</manifest>", lines[lines.length - 1]);

		List<PermissionEntry> entries = decoder.getEntries();
		// The entries follow document order and include nested elements, not only the permission
		// elements.
		String[] tags = {"manifest", "uses-sdk", "uses-permission", "uses-permission", "application",
				"activity", "intent-filter", "action", "service"};
		assertEquals(tags.length, entries.size());
		for (int i = 0; i < tags.length; i++) {
			PermissionEntry e = entries.get(i);
			assertEquals(tags[i], e.tag);
			// Offsets land on the element's start chunk and just past its end chunk (24 bytes).
			assertEquals(0x0102, u16(binary, e.startIndex));
			assertEquals(0x0103, u16(binary, e.endIndex - 24));
			assertTrue(lines[e.startPos].trim().startsWith("<" + tags[i]));
			// An element written as one self-closing line has the same start and end line and no
			// separate closing line.
			assertTrue(lines[e.endPos].trim().equals("</" + tags[i] + ">") || e.startPos == e.endPos);
		}
		assertEquals("com.example.permission.CUSTOM", entries.get(3).name);
		// An element with no android:name attribute, such as uses-sdk, has a null name.
		assertNull(entries.get(1).name);
		assertEquals(0x0101, u16(binary, entries.get(0).endIndex)); // the end of the namespace follows
		// Sibling elements lie next to each other, so one element's end offset is the next
		// element's start offset.
		assertEquals(entries.get(2).endIndex, entries.get(3).startIndex);
		assertEquals(1, entries.get(0).startPos);
		assertEquals(lines.length - 1, entries.get(0).endPos);
	}

	/**
	 * Plain text XML does not have the binary format, and the decoder rejects it with an
	 * IOException.
	 */
	@Test(expected = IOException.class)
	public void refusesTextXml() throws Exception {
		new ManifestDecoder(id -> "").decode(new ByteArrayInputStream("<manifest/>".getBytes()),
				new ByteArrayOutputStream());
	}
}
