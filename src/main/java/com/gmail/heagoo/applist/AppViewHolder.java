package com.gmail.heagoo.applist;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one app row.
 */
final class AppViewHolder {
	ImageView icon;
	TextView label;
	TextView details;
	TextView summary;
}
