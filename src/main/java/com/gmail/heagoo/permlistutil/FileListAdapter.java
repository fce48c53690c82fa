/*
 * Lists the contents of one directory for a ListView as FileEntry items and moves between folders
 * on request. The constructor loads the starting folder, navigateTo reloads it and notifies the
 * view, and getView draws each row. Image files are decoded to show a thumbnail and their size.
 * Loading and copyEntriesInto lock the same list, so other callers see the entries and currentPath
 * together.
 */
package com.gmail.heagoo.permlistutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.a.DrawableRes;
import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;
import com.gmail.heagoo.apkpermremover.a.StringRes;
import com.gmail.heagoo.common.ImageDecoder;
import com.gmail.heagoo.filebrowser.EntryComparator;
import com.gmail.heagoo.filebrowser.FileEntry;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileListAdapter extends BaseAdapter {
	private Context context;
	private FilenameFilter filter;
	private String imageInfoPrefix;
	private String rootPath;
	private String currentPath;
	
	// package visibility
	List entries = new ArrayList();

	public FileListAdapter(Context context, String rootPath, String folderPath, FilenameFilter filter) {
		this.context = context;
		this.rootPath = rootPath;
		this.filter = filter;
		this.imageInfoPrefix = context.getResources().getString(StringRes.imageSize);
		loadDirectory(folderPath);
	}

	/**
	 * Replaces the entries with the children of folderPath, passed through the filter when one is
	 * set.
	 */
	private void loadDirectory(String folderPath) {
		synchronized(entries) {
			boolean isRootPath = folderPath.equals(rootPath);
			
			File folder = new File(folderPath);
			File[] children = null;
			if (filter != null) {
				children = folder.listFiles(filter);
			} else{
				children = folder.listFiles();
			}
			
			// listFiles yields null when the folder can't be listed, and in that case the old
			// entries and currentPath stay as they were.
			if (children != null) {
				entries.clear();
				for (File child : children) {
					FileEntry entry = new FileEntry();
					entry.name = child.getName();
					entry.directory = child.isDirectory();
					entries.add(entry);
				}

				Collections.sort(entries, new EntryComparator());

				// The ".." entry is inserted after sorting so it always sits first, and it is left
				// out only at the root.
				if (! isRootPath) {
					FileEntry entry = new FileEntry();
					entry.name = "..";
					entry.directory = true;
					entries.add(0, entry);
				}

				this.currentPath = folderPath;
			}
		}
	}
	
	/**
	 * Appends a snapshot of the entries to the given list and returns the folder they belong to,
	 * so a caller can resolve a clicked position against a consistent listing.
	 */
	public final String copyEntriesInto(List entries) {
		synchronized(this.entries) {
			entries.addAll(this.entries);
			return currentPath;
		}
	}

	public final void navigateTo(String path) {
		// Skips any path that is a leading part of rootPath without being rootPath itself. With
		// root "/", "/sdcard" loads because "/" doesn't start with it, and "/" loads because it
		// equals the root.
		if (! rootPath.startsWith(path) || path.equals(rootPath)) {
			loadDirectory(path);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return entries.size();
	}

	@Override
	public final Object getItem(int index) {
		return entries.get(index);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FileEntry entry = (FileEntry) entries.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					LayoutRes.fileItem, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(IdRes.icon);
			viewHolder.titleView = (TextView) convertView.findViewById(IdRes.title);
			viewHolder.summaryView = (TextView) convertView.findViewById(IdRes.summary);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set icon and text
		viewHolder.titleView.setText(entry.name);
		String description = null;
		if (entry.name.equals("..")) {
			viewHolder.icon.setImageResource(DrawableRes.parentFolder);
		} else if (entry.directory) {
			viewHolder.icon.setImageResource(DrawableRes.folder);
		} else if (entry.name.endsWith(".bmp") || entry.name.endsWith(".png") || entry.name.endsWith(".jpg")) {
			ImageDecoder decoder = new ImageDecoder();
			Bitmap bitmap = decoder.decode(currentPath +"/"+ entry.name);
			viewHolder.icon.setImageBitmap(bitmap);			
			description = imageInfoPrefix + ": " + decoder.getWidth() + " X "+decoder.getHeight();
		} else {
			viewHolder.icon.setImageResource(DrawableRes.file);
		}
		
		// Description
		if (description != null) {
			viewHolder.summaryView.setText(description);
			viewHolder.summaryView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.summaryView.setVisibility(View.GONE);
		}

		return convertView;
	}

}
