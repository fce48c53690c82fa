/*
 * Turns a decoded manifest text file into list rows and pairs each start tag with its end tag, so
 * that a tap can select a whole element. The constructor reads the file once, classifying lines
 * and matching tags with a stack. selectItem consults the EntryMatcher and marks the element's
 * line range in a selection list that runs parallel to lines. getView draws each line indented, in
 * its selection color.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the decoded manifest, a line a row. Tapping an element's line asks the matcher to select
 * the element; when it accepts, all the lines of the element show as selected.
 */
final class ManifestAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	static final int KIND_START = 0;
	static final int KIND_END = 1;
	static final int KIND_OTHER = 2;

	private static final String INDENT = "    ";

	private final ApkPermListActivity activity;
	private final EntryMatcher matcher;
	final List<TagParser> lines = new ArrayList<TagParser>();
	private final List<Boolean> selected = new ArrayList<Boolean>();

	ManifestAdapter(ApkPermListActivity activity, String xmlPath, EntryMatcher matcher) {
		this.activity = activity;
		this.matcher = matcher;
		List<TagParser> open = new ArrayList<TagParser>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(xmlPath), "UTF-8"));
			try {
				String text;
				while ((text = reader.readLine()) != null) {
					int index = lines.size();
					String trimmed = text.trim();
					// A trimmed line starting with "</" is an end tag, and one starting with "<"
					// but not "<?" is a start tag; the XML declaration and every other line count
					// as other.
					int kind = trimmed.startsWith("</") ? KIND_END
							: trimmed.startsWith("<") && !trimmed.startsWith("<?") ? KIND_START : KIND_OTHER;
					TagParser tp = new TagParser(kind, text, INDENT);
					tp.hasTag = kind != KIND_OTHER;
					if (kind == KIND_START && trimmed.endsWith("/>")) {
						tp.selfClosing = true;
						tp.openIndex = tp.closeIndex = index;
					} else if (kind == KIND_START) {
						tp.openIndex = index;
						open.add(tp);
					} else if (kind == KIND_END && !open.isEmpty()) {
						TagParser start = open.remove(open.size() - 1);
						start.closeIndex = index;
						tp.openIndex = start.openIndex;
						tp.closeIndex = index;
					}
					lines.add(tp);
					selected.add(false);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// On a read error, the lines read so far stay listed.
			e.printStackTrace();
		}
	}

	/**
	 * Asks the matcher about the element of this line, and marks its lines when it accepts.
	 */
	final void selectItem(TagParser item) {
		// Lines without a tag, or whose element range has a negative end, have nothing to select.
		if (!item.hasTag || item.openIndex < 0 || item.closeIndex < 0) {
			return;
		}
		if (matcher.matches(item)) {
			for (int i = item.openIndex; i <= item.closeIndex; i++) {
				selected.set(i, true);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		selectItem(lines.get(position));
	}

	@Override
	public final int getCount() {
		return lines.size();
	}

	@Override
	public final Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(activity);
			row.setPadding(8, 4, 8, 4);
			row.setTextColor(0xff222222);
		}
		TagParser tp = lines.get(position);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < tp.prefixCount; i++) {
			text.append(INDENT);
		}
		row.setText(text.append(tp.text));
		// Rows are recycled, so every row resets both its background and its listener, using
		// transparent and null for unselected or untagged lines.
		row.setBackgroundColor(selected.get(position) ? 0xffffd7a0 : 0x00000000);
		row.setOnClickListener(tp.hasTag ? new PermItemClickListener(this, tp) : null);
		return row;
	}
}
