/*
 * Backs the app list view with its own copy of AppEntry items, which any thread may replace
 * because every access to items locks on the list itself. setItems copies each entry in, and
 * snapshot returns a shallow copy for callers that index by position. getView binds a row's label,
 * label colour and icon into a recycled view and leaves the details text to the AppActionHandler.
 * Callers must call notifyDataSetChanged themselves after setItems.
 */
package com.gmail.heagoo.applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying apps.
 */
public final class AppListAdapter extends BaseAdapter {
	
	private Context context;
	private AppActionHandler callback;
	/**
	 * Every read and write of items synchronizes on the list itself.
	 */
	public List items = new ArrayList();
	
	public AppListAdapter(Context context, AppActionHandler callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Copying under the lock lets a caller index a stable list even while another thread replaces
	 * items.
	 */
	public final List snapshot() {
		synchronized (items) {
			List result = new ArrayList();
			result.addAll(items);
			return result;
		}
	}
	
	public final void setItems(List appEntries) {
		synchronized (items) {
			// The old contents are cleared first, so an empty argument leaves the adapter with no
			// rows.
			items.clear();
			for (Object o : appEntries) {
				AppEntry entry = (AppEntry) o;
				// Entries are rebuilt through the AppEntry copy constructor rather than added by
				// reference.
				items.add(new AppEntry(entry));
			}
		}
	}
	
	/**
	 * Get action callback
	 * @return the handler for item actions
	 */
	protected final AppActionHandler getCallback() {
		return this.callback;
	}

	@Override
	public final int getCount() {
		synchronized (items) {
			return items.size();
		}
	}

	@Override
	public final Object getItem(int pos) {
		synchronized (items) {
			return items.get(pos);
		}
	}

	@Override
	public final long getItemId(int pos) {
		// Ids are just positions, so an item's id changes whenever the list is replaced or
		// filtered.
		return pos;
	}

	@Override
	public final View getView(int pos, View view, ViewGroup parent) {
		AppEntry entry = (AppEntry) getItem(pos);
        // A null slot produces no row view.
        if (entry == null) {
        	return null;
        }

        AppViewHolder holder;
        // A null view means there is no recycled row. The holder is stored as the tag so later
        // reuse skips the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LayoutRes.appListItem, null);
            holder = new AppViewHolder();
			holder.icon = (ImageView) view.findViewById(IdRes.appIcon);
			holder.label = (TextView) view.findViewById(IdRes.appLabel);
			holder.details = (TextView) view.findViewById(IdRes.appDetails);
            holder.summary = (TextView) view.findViewById(IdRes.appSummary); 
            view.setTag(holder);
        } else {
        	holder = (AppViewHolder) view.getTag();
        }
        
        try {
            // Bind the data efficiently with the holder
        	holder.label.setText(entry.label);
        	// One of two opaque ARGB colours is chosen from the highlighted flag. A colour is set
        	// on every bind because a recycled row keeps its previous colour.
        	if (entry.highlighted) {
        		holder.label.setTextColor(0xfff75343);
        	} else {
        		holder.label.setTextColor(0xff0028c6);
        	}
        	
        	this.callback.bindAppLabel(entry, holder.details);
        	
        	// The icon is cleared explicitly when it is missing, so a recycled row never shows
        	// another app's icon.
        	if (entry.icon != null) {
        		holder.icon.setImageDrawable(entry.icon);
        	} else {
        		holder.icon.setImageDrawable(null);
        	}

        } catch (Throwable e) {
        	// Any binding failure is printed, and the partly bound row is still returned instead
        	// of throwing.
        	e.printStackTrace();
        }
        return view;
	}

}
