package com.gmail.heagoo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for layouts whose rows can be bound again when their data changes underneath.
 */
public final class DynamicExpandListView extends ListView {

	public DynamicExpandListView(Context context) {
		super(context);
	}

	public DynamicExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds every row again.
	 */
	public final void refresh() {
		invalidateViews();
	}
}
