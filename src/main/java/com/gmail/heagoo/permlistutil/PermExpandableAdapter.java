/*
 * Adapter for an expandable list that shows permission groups and lets the user tick individual
 * permissions. The constructor copies each PermGroup's name into an ordered list, and stores its
 * PermItems, wrapped as ChildItems, in a map keyed by that name. The list's click listener calls
 * toggleChild. getSelectedPermissions later turns the ticked rows into PermissionEntry section
 * ranges for removal. Toggling, row binding and collecting all lock on the children map.
 */
package com.gmail.heagoo.permlistutil;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.manifest.PermissionEntry;
import com.gmail.heagoo.apkpermremover.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PermExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Maps each group name to its list of ChildItem rows. It also serves as the lock for every
	 * selection read and write.
	 */
	private Map childrenByGroup;

	private Context context;

	/**
	 * Group names in display order. A group's position here is the index used by every adapter
	 * callback.
	 */
	private List groups;

	public PermExpandableAdapter(Context context, List rawData) {
		this.context = context;
		this.groups = new ArrayList();
		this.childrenByGroup = new HashMap();
		Iterator iterGroup = rawData.iterator();

		while (iterGroup.hasNext()) {
			PermGroup group = (PermGroup) iterGroup.next();
			String name = group.name;

			this.groups.add(name);
			List children = new ArrayList();
			Iterator iterPerm = group.items.iterator();
			while (iterPerm.hasNext()) {
				PermItem perm = (PermItem) iterPerm.next();
				ChildItem newitem = new ChildItem(perm);
				children.add(newitem);
			}
			// Keyed by name, so a repeated group name replaces the earlier children list, and both
			// group positions then show the later list.
			this.childrenByGroup.put(name, children);
		}
	}

	/**
	 * Walks the groups in display order and, for each ticked child, adds a PermissionEntry built
	 * from that item's section start and end. The result is empty when nothing is ticked.
	 */
	public final ArrayList getSelectedPermissions() {
		ArrayList result = new ArrayList();
		synchronized (childrenByGroup) {
			for (int i = 0; i < groups.size(); ++i) {
				Iterator iter = ((List) childrenByGroup.get(groups.get(i)))
						.iterator();
				while (iter.hasNext()) {
					ChildItem temp = (ChildItem) iter.next();
					if (temp.selected) {
						result.add(new PermissionEntry(temp.perm.sectionStart, temp.perm.sectionEnd));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Flips one row's selection under the lock, then calls notifyDataSetChanged so the list
	 * redraws that row's check icon.
	 */
	public final void toggleChild(int groupPosition, int childPosition) {
		synchronized (childrenByGroup) {
			String group = (String) groups.get(groupPosition);
			ChildItem child = (ChildItem) ((List) childrenByGroup.get(group))
					.get(childPosition);
			if (child != null) {
				child.selected = !child.selected;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		String group = (String) groups.get(groupPosition);
		List children = (List) childrenByGroup.get(group);
		if (children != null) {
			return children.get(childPosition);
		}
		return null;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// For example, group 2 and child 5 give 2053. Ids stay distinct only while every group has
		// fewer than 1024 children.
		return groupPosition * 1024 + childPosition;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		synchronized (childrenByGroup) {
			ChildItem item = (ChildItem) getChild(groupPosition, childPosition);
			ChildViewHolder holder;
			// A new row is inflated only when there is no recycled view. Its child views are
			// cached in a ChildViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_perm_child, null);
				holder = new ChildViewHolder();
				holder.icon = ((ImageView) convertView.findViewById(R.id.check_icon));
				holder.title = ((TextView) convertView.findViewById(R.id.perm_title));
				holder.name = ((TextView) convertView.findViewById(R.id.perm_name));
				holder.description = ((TextView) convertView.findViewById(R.id.perm_description));
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			// Prepare select icon (checked / not checked)
			int iconId = R.drawable.checked;
			if (!item.selected) {
				iconId = R.drawable.unchecked;
			}
			holder.icon.setImageResource(iconId);

			// Without a label, the name becomes the title and the name and description views are
			// hidden. Both branches set visibility because rows are recycled.
			if (item.perm.label != null) {
				holder.title.setText(item.perm.label);
				holder.name.setText(item.perm.name);
				holder.description.setText(item.perm.description);
				holder.name.setVisibility(View.VISIBLE);
				holder.description.setVisibility(View.VISIBLE);
			} else {
				holder.title.setText(item.perm.name);
				holder.name.setVisibility(View.GONE);
				holder.description.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		String group = (String) groups.get(groupPosition);
		List children = (List) childrenByGroup.get(group);
		if (children != null) {
			return children.size();
		}
		return 0;
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return groups.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String groupName = (String) groups.get(groupPosition);
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_perm_group, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.group_title);
		// The bold typeface is set on every bind, so recycled views always end up bold.
		title.setTypeface(null, Typeface.BOLD);
		title.setText(groupName);
		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
