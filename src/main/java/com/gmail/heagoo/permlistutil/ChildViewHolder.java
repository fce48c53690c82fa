package com.gmail.heagoo.permlistutil;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one permission row.
 */
final class ChildViewHolder {

	ImageView icon;

	TextView title;

	TextView name;

	TextView description;
}
