package com.gmail.heagoo.filebrowser;

import android.graphics.drawable.Drawable;

/**
 * Gives a file its own icon, or null for the default one.
 */
public interface IconResolver {
	Drawable getItemIcon(FileEntry entry);
}
