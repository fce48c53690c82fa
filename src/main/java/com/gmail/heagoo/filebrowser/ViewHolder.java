package com.gmail.heagoo.filebrowser;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one file row.
 */
final class ViewHolder {
	ImageView icon;
	TextView name;
	TextView badge;
}
