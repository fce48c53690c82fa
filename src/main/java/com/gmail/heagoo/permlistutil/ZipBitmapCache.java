package com.gmail.heagoo.permlistutil;

import android.util.LruCache;

/**
 * Holds at most 32 IconInfo entries; an evicted, removed or replaced entry has its bitmap, if
 * any, recycled.
 */
final class ZipBitmapCache extends LruCache {
    final ZipImageAdapter owner;

    ZipBitmapCache(ZipImageAdapter owner) {
	super(32);
	this.owner = owner;
    }

    @Override
    protected final void entryRemoved(boolean removed, Object key, Object oldEntry, Object newEntry) {
	IconInfo icon = (IconInfo) oldEntry;
	if (icon.bitmap != null) {
	    icon.bitmap.recycle();
	}
    }
}
