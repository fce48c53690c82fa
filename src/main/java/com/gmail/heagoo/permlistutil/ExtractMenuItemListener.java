/*
 * Copies one image entry out of the adapter's open zip file into a local image directory. It then
 * shows a short toast with either the written file path or the error message.
 */
package com.gmail.heagoo.permlistutil;

import android.view.MenuItem;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.a.StringRes;
import com.gmail.heagoo.common.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

final class ExtractMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final EntryContextMenuListener parent;

    ExtractMenuItemListener(EntryContextMenuListener parent) {
	this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
	ZipImageAdapter adapter = parent.owner;
	int position = parent.position;
        String entryName = (String) adapter.entryNames.get(position);
	// Keeps only the part after the last slash, so "res/drawable-hdpi/icon.png" is written as
	// "icon.png"; a name with no slash is used whole.
	int index = entryName.lastIndexOf('/');
	String fileName = entryName;
	if (index != -1) {
	    fileName = entryName.substring(index + 1);
	}

	InputStream input = null;
	FileOutputStream output = null;
	try {
	    String outputPath = FileUtil.getDirectoryPath(adapter.activity, "image");
	    // The directory path is joined to the file name with no separator added here, and
	    // FileOutputStream truncates any existing file of that name.
	    String filePath = outputPath + fileName;

	    ZipEntry entry = adapter.zipFile.getEntry(entryName);
	    input = adapter.zipFile.getInputStream(entry);
	    output = new FileOutputStream(filePath);
	    FileUtil.copy(input, output);

	    String prefix = adapter.activity.getResources().getString(StringRes.extracted);
	    String message = filePath + " " + prefix;
	    Toast.makeText(adapter.activity, message, Toast.LENGTH_SHORT).show();
	} catch (Exception e) {
	    Toast.makeText(adapter.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
	} finally {
	    if (input != null) {
		try {
		    input.close();
		} catch (IOException exception) {
		}
	    }
	    if (output != null) {
		try {
		    output.close();
		} catch (IOException exception) {
		}
	    }
	}
	// Returning true marks the menu click as handled.
	return true;
    }
}
