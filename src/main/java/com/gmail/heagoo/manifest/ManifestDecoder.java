/*
 * decode reads the whole input and checks the document header. A first pass over the top-level
 * chunks loads the string pool and keeps every other chunk in order; a second pass writes the text
 * and builds one PermissionEntry per element. Each entry records the tag, the android:name value,
 * the byte range from the start chunk to the end of its end chunk (the range
 * ManifestEditor.removeSections cuts), and the element's first and last text lines. data, strings
 * and entries are shared by the helpers and replaced on each decode. value formats attributes,
 * turning reference ids into names through the LoadListener.
 */
package com.gmail.heagoo.manifest;

import com.gmail.heagoo.common.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes a binary AndroidManifest.xml (Android's binary XML) into indented XML text, one start
 * tag with its attributes per line, and records where each element stands in both forms.
 */
public final class ManifestDecoder {

	/**
	 * Chunk type codes of Android's binary XML format; the 0x0003 checked in decode is the
	 * document chunk's own type.
	 */
	private static final int CHUNK_STRING_POOL = 0x0001;
	private static final int CHUNK_START_NAMESPACE = 0x0100;
	private static final int CHUNK_END_NAMESPACE = 0x0101;
	private static final int CHUNK_START_ELEMENT = 0x0102;
	private static final int CHUNK_END_ELEMENT = 0x0103;
	private static final int CHUNK_CDATA = 0x0104;

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String INDENT = "    ";
	/**
	 * Indexed by the low 4 bits of a dimension: 0 is px and 5 is mm.
	 */
	private static final String[] DIMENSION_UNITS = {"px", "dip", "sp", "pt", "in", "mm"};
	private static final String[] FRACTION_UNITS = {"%", "%p"};
	/**
	 * Scales the 24-bit mantissa, which sits shifted left by 8; radix 0 multiplies by 1/256, so
	 * whole numbers come out exact.
	 */
	private static final float[] RADIX_MULTS = {1.0f / (1 << 8), 1.0f / (1 << 15),
			1.0f / (1 << 23), 1.0f / (1L << 31)};

	private final LoadListener listener;
	/**
	 * Cleared at the start of each decode; getEntries returns this same list, not a copy.
	 */
	private final List<PermissionEntry> entries = new ArrayList<PermissionEntry>();

	private byte[] data;
	/**
	 * Stays empty when there is no string pool, and string() then returns null for every index.
	 */
	private String[] strings = new String[0];

	public ManifestDecoder(LoadListener listener) {
		this.listener = listener;
	}

	/**
	 * One element per start tag, in document order, as the last decode found them.
	 */
	public List getEntries() {
		return entries;
	}

	public void decode(InputStream input, OutputStream output) throws IOException {
		data = FileUtil.readAll(input);
		entries.clear();
		if (data.length < 8 || u16(0) != 0x0003) {
			throw new IOException("Not a binary XML file");
		}

		// Collect the chunks first, so that an element with no children can be told apart
		// before its start tag is written.
		List<int[]> chunks = new ArrayList<int[]>(); // {type, offset, size}
		// u32(4) is the declared total size; the min keeps a file with a larger declared size from
		// being read past its array.
		int end = Math.min(data.length, u32(4));
		// u16(2) is the header size, so the first child chunk starts right after the document
		// header.
		int offset = u16(2);
		while (offset + 8 <= end) {
			int type = u16(offset);
			int size = u32(offset + 4);
			// A size below 8 would stall or reverse the walk, and a chunk running past the end
			// means the data is cut short; both throw.
			if (size < 8 || offset + size > end) {
				throw new IOException("Bad chunk at offset " + offset);
			}
			// The pool is read in this first pass so strings are ready before any element is
			// printed; other unhandled chunk types are kept but produce no text.
			if (type == CHUNK_STRING_POOL) {
				readStringPool(offset);
			} else {
				chunks.add(new int[]{type, offset, size});
			}
			offset += size;
		}

		StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		int line = 1;
		Map<String, String> prefixes = new HashMap<String, String>();
		List<String> pendingNamespaces = new ArrayList<String>();
		List<PermissionEntry> open = new ArrayList<PermissionEntry>();
		for (int i = 0; i < chunks.size(); i++) {
			int type = chunks.get(i)[0];
			int at = chunks.get(i)[1];
			// Skipping the chunk's own header size lands on the node's extension: name indexes
			// first, then the attribute start, size and count at +8, +10 and +12.
			int body = at + u16(at + 2);
			if (type == CHUNK_START_NAMESPACE) {
				String prefix = string(u32(body));
				String uri = string(u32(body + 4));
				prefixes.put(uri, prefix);
				// Declarations wait until the next start tag, so they are printed on the element
				// that follows them.
				pendingNamespaces.add(" xmlns:" + prefix + "=\"" + escape(uri) + "\"");
			} else if (type == CHUNK_START_ELEMENT) {
				PermissionEntry entry = new PermissionEntry();
				entry.tag = string(u32(body + 4));
				entry.startIndex = at;
				// line counts from 1 at the first element, not counting the XML declaration, so
				// the root element has startPos 1.
				entry.startPos = line;
				indent(text, open.size());
				text.append('<').append(entry.tag);
				for (String ns : pendingNamespaces) {
					text.append(ns);
				}
				pendingNamespaces.clear();
				int attrStart = body + u16(body + 8);
				int attrSize = u16(body + 10);
				int attrCount = u16(body + 12);
				for (int a = 0; a < attrCount; a++) {
					// Each attribute record holds the namespace at +0, name at +4, raw string at
					// +8, the value's type byte at +15 and its data at +16.
					int attr = attrStart + a * attrSize;
					String uri = string(u32(attr));
					String name = string(u32(attr + 4));
					String value = value(u32(attr + 8), data[attr + 15] & 0xff, u32(attr + 16));
					// Attributes with no namespace, or with one that has no declared prefix, are
					// printed unprefixed.
					String prefix = uri == null ? null : prefixes.get(uri);
					text.append(' ');
					if (prefix != null) {
						text.append(prefix).append(':');
					}
					text.append(name).append("=\"").append(escape(value)).append('"');
					if (ANDROID_NS.equals(uri) && "name".equals(name)) {
						entry.name = value;
					}
				}
				// When the very next chunk is this element's end, it is printed self-closed and
				// the end chunk is consumed with ++i. endIndex then covers both chunks and endPos
				// equals startPos; any chunk in between, such as CDATA, makes the element open
				// instead.
				boolean empty = i + 1 < chunks.size() && chunks.get(i + 1)[0] == CHUNK_END_ELEMENT;
				if (empty) {
					text.append(" />\n");
					int[] close = chunks.get(++i);
					entry.endIndex = close[1] + close[2];
					entry.endPos = line;
				} else {
					text.append(">\n");
					open.add(entry);
				}
				entries.add(entry);
				line++;
			} else if (type == CHUNK_END_ELEMENT && !open.isEmpty()) {
				PermissionEntry entry = open.remove(open.size() - 1);
				indent(text, open.size());
				text.append("</").append(entry.tag).append(">\n");
				// endIndex is exclusive: the end chunk's offset plus its size, so [startIndex,
				// endIndex) spans the element and all its children.
				entry.endIndex = at + chunks.get(i)[2];
				entry.endPos = line++;
			} else if (type == CHUNK_CDATA) {
				indent(text, open.size());
				text.append(escape(string(u32(body)))).append('\n');
				line++;
			}
		}

		// Text is written only after the whole walk, so an exception leaves output untouched; the
		// writer is flushed but not closed, leaving output with the caller.
		Writer writer = new OutputStreamWriter(output, "UTF-8");
		writer.write(text.toString());
		writer.flush();
	}

	private void readStringPool(int at) throws IOException {
		int count = u32(at + 8);
		// Header fields: string count at +8, flags at +16 with 0x100 meaning UTF-8, and the
		// strings' start at +20; the offset table follows the chunk header.
		boolean utf8 = (u32(at + 16) & 0x100) != 0;
		int stringsStart = at + u32(at + 20);
		int offsetsStart = at + u16(at + 2);
		strings = new String[count];
		for (int i = 0; i < count; i++) {
			int pos = stringsStart + u32(offsetsStart + i * 4);
			if (utf8) {
				// The length in UTF-16 units, then in bytes, each one or two bytes long.
				pos += (data[pos] & 0x80) != 0 ? 2 : 1;
				int length = data[pos] & 0xff;
				// A set high bit means a two-byte length: for example, 0x81 0x2C gives 0x012C, or
				// 300 bytes.
				if ((length & 0x80) != 0) {
					length = ((length & 0x7f) << 8) | (data[pos + 1] & 0xff);
					pos += 2;
				} else {
					pos += 1;
				}
				strings[i] = new String(data, pos, length, "UTF-8");
			} else {
				int length = u16(pos);
				// Lengths count UTF-16 units; a set high bit extends the length over two u16
				// values, and the byte count is twice the length.
				if ((length & 0x8000) != 0) {
					length = ((length & 0x7fff) << 16) | u16(pos + 2);
					pos += 4;
				} else {
					pos += 2;
				}
				strings[i] = new String(data, pos, length * 2, "UTF-16LE");
			}
		}
	}

	private String value(int raw, int type, int value) {
		switch (type) {
			case 0x01: // reference
				return listener.toResourceString(value);
			case 0x02: // attribute
				// The listener's name has its first character replaced by '?', so "@attr/x"
				// becomes "?attr/x".
				return "?" + listener.toResourceString(value).substring(1);
			case 0x03: // string
				// The raw string index is used when present; -1 falls back to the data as an
				// index.
				return string(raw != -1 ? raw : value);
			case 0x04: // float
				return String.valueOf(Float.intBitsToFloat(value));
			case 0x05: // dimension
				// Unit codes 6 to 15 are clamped to index 5 and print as mm.
				return complex(value, false) + DIMENSION_UNITS[Math.min(value & 0xf, 5)];
			case 0x06: // fraction
				return complex(value, true) + FRACTION_UNITS[(value & 0xf) == 0 ? 0 : 1];
			case 0x10: // decimal integer
				return String.valueOf(value);
			case 0x11: // hex integer
				// Always eight hex digits: 255 prints as 0x000000FF.
				return String.format("0x%08X", value);
			case 0x12: // boolean
				return value != 0 ? "true" : "false";
			case 0x1c: case 0x1d: case 0x1e: case 0x1f: // colours
				return String.format("#%08X", value);
			default:
				if (raw != -1) {
					return string(raw);
				}
				// An unknown type with no raw string prints its value and type code; escape later
				// turns the angle brackets into entities.
				return String.format("<0x%X, type 0x%02X>", value, type);
		}
	}

	private static String complex(int value, boolean fraction) {
		// Example: 0x00001001 keeps 0x1000 (4096) with radix 0, and 4096/256 gives 16; unit 1
		// makes "16dip". The mask keeps the sign bit, so negative values stay negative.
		float result = (value & 0xffffff00) * RADIX_MULTS[(value >> 4) & 3];
		if (fraction) {
			result *= 100;
		}
		// Whole results print without ".0", so 16 prints rather than 16.0.
		return result == (int) result ? String.valueOf((int) result) : String.valueOf(result);
	}

	private String string(int index) {
		// Any out-of-range index, including -1, gives null, which escape prints as an empty
		// string.
		return index >= 0 && index < strings.length ? strings[index] : null;
	}

	private static void indent(StringBuilder text, int depth) {
		for (int i = 0; i < depth; i++) {
			text.append(INDENT);
		}
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first so the entities added after it are not escaped twice; newlines
		// become &#10; so each element stays on one line and the line counts stay right.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\n", "&#10;");
	}

	private int u16(int at) {
		return (data[at] & 0xff) | ((data[at + 1] & 0xff) << 8);
	}

	private int u32(int at) {
		// Values of 2^31 and above come out negative; 0xFFFFFFFF gives -1, which string() treats
		// as no string.
		return (data[at] & 0xff) | ((data[at + 1] & 0xff) << 8) | ((data[at + 2] & 0xff) << 16)
				| ((data[at + 3] & 0xff) << 24);
	}
}
