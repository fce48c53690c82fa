/*
 * Lists one directory's contents for a ListView, keeping entries and currentPath in step under the
 * entries lock. loadDirectory reads the folder and sorts it with EntryComparator; anywhere other
 * than rootPath it also puts a .. entry first. When listing fails, the previous entries and path
 * are kept. changeDirectory reloads and notifies, listEntries gives callers a copy of the rows
 * together with their path, and removeEntry drops one row by name.
 */
package com.gmail.heagoo.filebrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.a.DrawableRes;
import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Package-visible so rename code can edit names in place. Any access should lock on this list.
	 */
	List entries = new ArrayList();
    private IconResolver iconResolver;
	
	private String rootPath;
	private String currentPath;
	
	private void loadDirectory(String path) {
		synchronized (this.entries) {
			File dir = new File(path);
			// listFiles returns null when the path is not a readable directory, and in that case
			// nothing changes.
			File[] files = dir.listFiles();
			if (files != null) {
				this.entries.clear();
				for (File each : files) {
					FileEntry ie = new FileEntry();
					ie.name = each.getName();
					ie.directory = each.isDirectory();
					if (!ie.directory) {
						ie.size = each.length();
					} else {
						// Directories get size -1 because no length is read for them.
						ie.size = -1;
					}
					this.entries.add(ie);
				}

				Collections.sort(this.entries, new EntryComparator());

				// Add parent directory item if necessary
				if (!path.equals(this.rootPath)) {
					FileEntry ie = new FileEntry();
					ie.name = "..";
					ie.directory = true;
					ie.size = -1;
					this.entries.add(0, ie);
				}
				
				// currentPath changes only after a successful listing, so it matches the entries
				// loaded here.
				this.currentPath = path;
			}
		}
	}
	
	public FileListAdapter(Context context, String rootPath, String startPath,
			IconResolver iconResolver) {
		this.context = context;
		this.rootPath = rootPath;
		// Set before loading so the path is startPath even if that first listing fails.
		this.currentPath = startPath;
		this.iconResolver = iconResolver;
		this.loadDirectory(startPath);
	}
	
	public final String listEntries(List outEntries) {
		synchronized (entries) {
			if (outEntries != null) {
				outEntries.addAll(entries);
			}
			// Path and entries are read under one lock, so they describe the same listing.
			return currentPath;
		}
	}
	
	/**
	 * Example with root "/": "/sdcard" passes because "/" does not start with it, and "/" passes
	 * because it equals the root.
	 */
	public final void changeDirectory(String dir) {
		// Rejects proper prefixes of rootPath. With root "/" the only one is the empty string.
		if (!this.rootPath.startsWith(dir) || dir.equals(this.rootPath)) {
			this.loadDirectory(dir);
			this.notifyDataSetChanged();
		}
	}
	
	public final void removeEntry(String entryName) {
		synchronized (entries) {
			for (int i = 0; i < this.entries.size(); i++) {
				FileEntry fe = (FileEntry) this.entries.get(i);
				if (fe.name.equals(entryName)) {
					this.entries.remove(i);
					// Only the first entry with a matching name is removed.
					break;
				}
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return this.entries.size();
	}

	@Override
	public final Object getItem(int pos) {
		return this.entries.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public final View getView(int pos, View view, ViewGroup parent) {
		FileEntry fe = (FileEntry) entries.get(pos);

		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(LayoutRes.fileListItem, null);
			holder = new ViewHolder();

			holder.icon = (ImageView) view.findViewById(IdRes.fileIcon);
			holder.name = (TextView) view.findViewById(IdRes.fileName);
			holder.badge = (TextView) view.findViewById(IdRes.fileDetails);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.name.setText(fe.name);
		
		// .. is checked before the directory case because it is also flagged as a directory.
		if (fe.name.equals("..")) {
			holder.icon.setImageResource(DrawableRes.parentFolder);
		} else if (fe.directory) {
			holder.icon.setImageResource(DrawableRes.folder);
		} else {
			Drawable icon = this.iconResolver.getItemIcon(fe);
			// Files with no resolved icon fall back to the generic file drawable.
			if (icon == null) {
				holder.icon.setImageResource(DrawableRes.file);
			} else {
				holder.icon.setImageDrawable(icon);
			}
		}
		
		// The details text is hidden on every row, so no size is shown.
		holder.badge.setVisibility(View.GONE);
		return view;
	}

}
