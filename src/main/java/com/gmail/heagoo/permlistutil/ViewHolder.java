package com.gmail.heagoo.permlistutil;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Hold views of the listview item
 */
final class ViewHolder {
	/**
	 * One holder per list row, holding that row's child views.
	 */
	ImageView icon;
	TextView titleView;
	TextView summaryView;
}
