package com.gmail.heagoo.permlistutil;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the title and icon views of one group row. The byte argument is ignored; it only lets
 * other classes in the package create a holder.
 */
final class GroupViewHolder {
	
	TextView title;
	
	ImageView icon;
	
	private GroupViewHolder() {
		super();
	}

	/* synthetic */ GroupViewHolder(byte b) {
		this();
	}
}
