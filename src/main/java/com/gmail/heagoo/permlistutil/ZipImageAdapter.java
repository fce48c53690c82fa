/*
 * Lists the JPEG and PNG images under res/drawable in a zip archive and lets the user view,
 * extract or replace each one. The constructor opens the archive once and keeps it open for
 * thumbnails, extraction and the context menu listeners; only finalize closes it. Replacements
 * picked in the file dialog arrive through setExtractedPath and are stored per entry name. From
 * then on they take priority over the zip contents, both when drawing rows and when opening the
 * viewer. Decoded thumbnails and their sizes are cached per entry name.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;
import com.gmail.heagoo.common.DynamicExpandListView;
import com.gmail.heagoo.common.ImageDecoder;
import com.gmail.heagoo.imageviewlib.ViewZipImageActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class ZipImageAdapter extends BaseAdapter implements
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PathChangeListener {
    // Held weakly so the adapter doesn't keep the list view alive; when the reference is cleared,
    // the refresh is simply skipped.
    private WeakReference listViewRef;
    Activity activity;
    private String zipPath;
    List entryNames = new ArrayList();
    ZipFile zipFile;

    private ThumbnailLoader zipImageLoader;
    // Maps a zip entry name to the file path picked to replace it; a later pick for the same entry
    // overwrites the earlier one.
    private Map extractedPaths = new HashMap();

    public ZipImageAdapter(DynamicExpandListView listView,
	    Activity activity, String zipPath) {
	this.listViewRef = new WeakReference<>(listView);
	this.activity = activity;
	this.zipPath = zipPath;
	try {
	    zipFile = new ZipFile(zipPath);
	    for (Enumeration zipEntries = zipFile.entries(); zipEntries.hasMoreElements();) {
		ZipEntry entry = (ZipEntry) zipEntries.nextElement();
		String entryName = entry.getName();
		// Only file entries whose names start with "res/drawable" (which also matches folders such
		// as "res/drawable-hdpi") and end in .jpg or .png are listed.
		if (entryName.startsWith("res/drawable") && (!entry.isDirectory())
			&& (entryName.endsWith(".jpg") || entryName.endsWith(".png"))) {
		    entryNames.add(entryName);
		}
	    }
	    zipImageLoader = new ThumbnailLoader(zipFile);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    public final Map getExtractedPaths() {
	return extractedPaths;
    }

    @Override
    public final void setExtractedPath(String extractedPath, String entryName) {
	// The cached thumbnail is removed below so the next getView decodes the new file, and that
	// removal also recycles the old bitmap through the cache's entryRemoved.
	extractedPaths.put(entryName, extractedPath);

	// Clean cache
	bitmapCache.remove(entryName);

	DynamicExpandListView listView = (DynamicExpandListView) listViewRef.get();
	if (listView != null) {
	    listView.refresh();
	}
    }

    @Override
    protected final void finalize() {
	if (zipFile != null) {
	    try {
		zipFile.close();
	    } catch (IOException e) {
	    }
	}
    }
    // Field initializers run before the constructor body wherever they appear in the class, so
    // this cache exists before any getView or setExtractedPath call.
    private LruCache bitmapCache = new ZipBitmapCache(this);

    @Override
    public final int getCount() {
	return entryNames.size();
    }

    @Override
    public final Object getItem(int index) {
	return entryNames.get(index);
    }

    @Override
    public final long getItemId(int position) {
	return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
	String entryName = (String) entryNames.get(position);
	ViewHolder viewHolder = null;
	if (convertView == null) {
	    convertView = LayoutInflater.from(activity).inflate(
		    LayoutRes.imageItem, null);
	    viewHolder = new ViewHolder();
	    viewHolder.icon = (ImageView) convertView
		    .findViewById(IdRes.icon);
	    viewHolder.titleView = (TextView) convertView
		    .findViewById(IdRes.title);
	    viewHolder.summaryView = (TextView) convertView
		    .findViewById(IdRes.summary);
	    convertView.setTag(viewHolder);
	} else {
	    viewHolder = (ViewHolder) convertView.getTag();
	}

	// Title (the entry name)
	viewHolder.titleView.setText(entryName);

	// Set icon and text
	int width = 0;
	int height = 0;
	Bitmap bitmap = null;
	// A cache hit reuses the stored bitmap and size. A miss decodes the image and stores the
	// result, so each entry is decoded once until it is evicted or replaced.
	IconInfo iconInfo = (IconInfo) bitmapCache.get(entryName);
	if (iconInfo != null) {
	    bitmap = iconInfo.bitmap;
	    width = iconInfo.width;
	    height = iconInfo.height;
	} else {
	    // Get the image path
	    String path = (String) extractedPaths.get(entryName);
	    // Without a replacement the thumbnail comes from the zip through the loader, and its width
	    // and height are read right after that same entry is loaded.
	    if (path == null) {
		bitmap = zipImageLoader.loadThumbnail(entryName);
		width = zipImageLoader.getWidth();
		height = zipImageLoader.getHeight();
	    } else {
		ImageDecoder decoder = new ImageDecoder();
		bitmap = decoder.decode(path);
		width = decoder.getWidth();
		height = decoder.getHeight();
	    }

	    // Put into cache
	    iconInfo = new IconInfo();
	    iconInfo.bitmap = bitmap;
	    iconInfo.width = width;
	    iconInfo.height = height;
	    // Whatever the decoder returned is cached as is, together with its width and height.
	    bitmapCache.put(entryName, iconInfo);
	}
	viewHolder.icon.setImageBitmap(bitmap);

	// Set text
	String text = "Size: " + width + " X " + height;
	viewHolder.summaryView.setText(text);

	return convertView;
    }


    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
	String entryName = (String) entryNames.get(position);
	String extractedPath = (String) extractedPaths.get(entryName);

	Intent intent = new Intent(activity, ViewZipImageActivity.class);
	// The viewer gets either the archive path and entry name or only the replacement file path, so
	// it opens the same image the row shows.
	if (extractedPath == null) {
	    IntentExtras.putStringExtra(intent, "zipFilePath", zipPath);
	    IntentExtras.putStringExtra(intent, "entryName", entryName);
	} else {
	    IntentExtras.putStringExtra(intent, "imageFilePath", extractedPath);
	}
	activity.startActivity(intent);
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
	// The listener is set on the list before the context menu is built and carries the pressed
	// position to the extract and replace items.
	parent.setOnCreateContextMenuListener(new EntryContextMenuListener(this, position));
	return false; // make sure context menu can be shown
    }
}
