/*
 * Toggles the checked state of the permission row the user tapped in the activity's group adapter.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

final class ChildClickListener implements OnChildClickListener {
	
	final ApkPermListActivity activity;
	
	ChildClickListener(ApkPermListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		activity.groupAdapter.toggleChild(groupPosition, childPosition);
		// Returning false tells the list that the click was not consumed.
		return false;
	}

}
