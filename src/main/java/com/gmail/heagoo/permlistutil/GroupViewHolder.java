package com.gmail.heagoo.permlistutil;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the title and icon views of one group row.
 */
final class GroupViewHolder {
	
	TextView title;
	
	ImageView icon;
}
