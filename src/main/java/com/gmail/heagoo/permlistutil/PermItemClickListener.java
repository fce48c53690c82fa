/*
 * Forwards a click on a row to the ManifestAdapter's selectItem, passing the TagParser item the
 * listener was created with.
 */
package com.gmail.heagoo.permlistutil;

import android.view.View;
import android.view.View.OnClickListener;

final class PermItemClickListener implements OnClickListener {

	final ManifestAdapter owner;
	final TagParser item;
	
	PermItemClickListener(ManifestAdapter adapter, TagParser item) {
		this.owner = adapter;
		this.item = item;
	}
	
	@Override
	public final void onClick(View view) {
		owner.selectItem(item);
	}

}
