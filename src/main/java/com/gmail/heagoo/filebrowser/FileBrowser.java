package com.gmail.heagoo.filebrowser;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.a.StringRes;
import com.gmail.heagoo.filebrowser.opener.FileOpener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File browser bound to a ListView.
 */
public final class FileBrowser implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    Context context;
    private String startPath;
    private String rootDir;

    private ListView listView;
    FileListAdapter fileAdapter;
	private PathListener listener;

    public FileBrowser(Context context, ListView listView, String startPath,
                       PathListener listener, IconResolver iconResolver) {
    	this.context = context;
    	this.listView = listView;
    	this.startPath = startPath;
    	this.listener = listener;
    	
		// Init RootDir
		this.rootDir = "/";
		
		// rootDir is "/", so the adapter shows '..' everywhere except the filesystem root.
		this.fileAdapter = new FileListAdapter(this.context, this.rootDir,
				this.startPath, iconResolver);
		this.listView.setAdapter(this.fileAdapter);
		
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);
    }
	
	/**
	 * Files are deleted directly. Directories run rm -r, and true means it finished without error.
	 */
	static boolean deleteFile(String path) {
		boolean result = false;
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				result = file.delete();
			} else {
				// Pass the path as one argument so names with spaces stay intact
				String[] cmd = {"rm", "-r", path};
				Runtime runtime = Runtime.getRuntime();
				try {
					Process process = runtime.exec(cmd);
					result = process.waitFor() == 0;
					process.destroy();
				} catch (IOException | InterruptedException e) {

				}
			}
		}
		return result;
	}

    public final void navigateTo(String newPath) {
    	// Compares the adapter path before and after, since changeDirectory can leave it unchanged
    	// (rejected or unreadable path).
    	String oldPath = this.fileAdapter.listEntries(null);
    	this.fileAdapter.changeDirectory(newPath);
    	
		newPath = this.fileAdapter.listEntries(null);
		boolean dirChanged = !newPath.equals(oldPath);
		if (dirChanged) {
			this.listener.setCurrentPath(newPath);
		}
    }

    /**
     * Refuses to overwrite an existing name. Shows a toast with the outcome in every case.
     */
    protected final boolean renameFile(String path, String oldName, String newName) {
        boolean result = false;
        File destFile = new File(path + "/" + newName);
        if (destFile.exists()) {
            String warning = context.getResources().getString(StringRes.fileExistsFormat);
            warning = String.format(warning, newName);
            Toast.makeText(this.context, warning, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(path + "/" + oldName);
            result = file.renameTo(destFile);

            String action = this.context.getResources().getString(StringRes.rename);
            String resultString;
            if (result) {
                resultString = this.context.getResources().getString(StringRes.succeeded);
            } else {
                resultString = this.context.getResources().getString(StringRes.failed);
            }
            Toast.makeText(this.context, action + " " + resultString, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		List entries = new ArrayList();
		String currentPath = fileAdapter.listEntries(entries);
		FileEntry fe = (FileEntry) entries.get(position);
		if (fe != null) {
			if (fe.directory) {
				String newPath;
				if (fe.name.equals("..")) {
					// Parent is everything before the last '/': "/sdcard/Download" becomes
					// "/sdcard", and "/sdcard" becomes the root "/".
					int index = currentPath.lastIndexOf('/');
					newPath = currentPath.substring(0, Math.max(index, 1));
				} else {
					newPath = new File(currentPath, fe.name).getPath();
				}
				// The check below tells the listener of the new path.
				fileAdapter.changeDirectory(newPath);
			} else {
				String path = currentPath + "/" + fe.name;
				// The listener sees a file first. FileOpener runs only when openApk returns
				// false.
				if (this.listener.openApk(path) == false) {
					FileOpener.open(this.context, path);
				}
			}

			// Check if path is changed
			String newPath = fileAdapter.listEntries(null);
			if (!newPath.equals(currentPath)) {
				this.listener.setCurrentPath(newPath);
			}
		} // if fe != null
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View v, int pos, long rowid) {
		boolean result = false;
		// Position 0 is treated as the parent entry: the long click is consumed and no menu
		// appears.
		if (pos == 0) {
			// Don't process the parent directory item
			result = true;
		} else {
			// Returning false lets the context menu from this listener appear
			result = false;
			// Replaces the list's context-menu listener on each long click, so the menu acts on
			// this position.
			parent.setOnCreateContextMenuListener(new FileMenuListener(this, pos));
		}
		return result;
	}

}
