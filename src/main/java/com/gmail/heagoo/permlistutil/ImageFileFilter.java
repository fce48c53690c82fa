/*
 * Admits every directory so the picker can descend into folders, and otherwise only names ending
 * in .png, .jpg or .bmp.
 */
package com.gmail.heagoo.permlistutil;

import java.io.File;
import java.io.FilenameFilter;

final class ImageFileFilter implements FilenameFilter {
    final FileSelectDialog dialog;

    ImageFileFilter(FileSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean accept(File parent, String filename) {
        File file = new File(parent, filename);
        if (file.isDirectory()) {
            return true;
        }

        return FileSelectDialog.isImageFile(filename);
    }
}
