/*
 * Shows a file picker limited to folders and image files, starting from the folder where an image
 * was last chosen. Clicking a folder or ".." reloads the list in place. Clicking an image saves
 * its folder to preferences, passes its full path and the zip entry name to the
 * PathChangeListener, and closes the dialog.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;
import com.gmail.heagoo.apkpermremover.a.ResourceConstants;
import com.gmail.heagoo.filebrowser.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileSelectDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Activity activity;
    private String entryName;
    private PathChangeListener pathListener;
    private FileListAdapter fileAdapter;

    public FileSelectDialog(Activity activity, String entryName, PathChangeListener pathListener) {
        super(activity, ResourceConstants.fileSelectDialogTheme);

        this.activity = activity;
        this.entryName = entryName;
        this.pathListener = pathListener;
        View contentView = activity.getLayoutInflater().inflate(LayoutRes.dialogFileSelect, null, false);

        String initialPath = Environment.getExternalStorageDirectory().getPath();
        String cfgPath = activity.getSharedPreferences("config", Activity.MODE_PRIVATE).getString("image_select_path", initialPath);
        // The saved folder is used only if it still exists; otherwise the picker opens at the
        // external storage directory.
        if (new File(cfgPath).exists()) {
            initialPath = cfgPath;
        }
        ListView fileListView = (ListView) contentView.findViewById(IdRes.fileList);
        // Root "/" lets the user browse the whole file system, and the filter keeps directories so
        // navigation stays possible.
        fileAdapter = new FileListAdapter(activity, "/", initialPath, new ImageFileFilter(this));
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(this);

        // Cancel button
        Button cancelBtn = (Button) contentView.findViewById(IdRes.cancel);
        FileSelectCancelListener listener = new FileSelectCancelListener(this);
        cancelBtn.setOnClickListener(listener);

        setContentView(contentView);
    }

    static boolean isImageFile(String entryName) {
        return entryName.endsWith(".png") || entryName.endsWith(".jpg") || entryName.endsWith(".bmp");
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        List entries = new ArrayList();
        // The position is resolved against a copy taken under the adapter's lock, together with
        // its path, so both describe the same listing.
        String currentPath = fileAdapter.copyEntriesInto(entries);

        FileEntry entry = (FileEntry) entries.get(position);
        if (entry != null) {
            // A clicked entry that is neither a directory nor an image file is ignored and the
            // dialog stays open.
            if (entry.directory) {
                String path;
                if (entry.name.equals("..")) {
                    // Drops the last path segment: "/sdcard/Pictures" becomes "/sdcard", and
                    // "/sdcard" becomes the root "/".
                    int index = currentPath.lastIndexOf('/');
                    path = currentPath.substring(0, Math.max(index, 1));
                } else {
                    path = new File(currentPath, entry.name).getPath();
                }

                // navigateTo reloads and refreshes the list while the dialog stays open.
                fileAdapter.navigateTo(path);
                return;
            } else if (isImageFile(entry.name)) {
                // Remember current path
                SharedPreferences.Editor editor = activity.getSharedPreferences("config", Activity.MODE_PRIVATE).edit();
                // The folder, not the file, is stored so the next picker opens beside the last
                // chosen image.
                editor.putString("image_select_path", currentPath);
                editor.commit();

                // The entry name goes along with the path so the listener knows which zip entry
                // this image replaces.
                String path = currentPath + "/" + entry.name;
                pathListener.setExtractedPath(path, entryName);
                dismiss();
                return;
            }
        }
    }
}
