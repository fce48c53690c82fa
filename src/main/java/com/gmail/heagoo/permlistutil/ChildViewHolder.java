package com.gmail.heagoo.permlistutil;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one permission row. The byte argument is ignored, as in GroupViewHolder.
 */
final class ChildViewHolder {

	ImageView icon;

	TextView title;

	TextView name;

	TextView description;

	ChildViewHolder(byte b) {
	}
}
