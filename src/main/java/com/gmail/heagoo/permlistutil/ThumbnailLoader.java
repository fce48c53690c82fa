package com.gmail.heagoo.permlistutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads images from a zip file, scaling large ones down to 32x32 thumbnails.
 */
public final class ThumbnailLoader {
	
	/**
	 * Width and height hold the original size of the last image decoded, even when a 32x32
	 * thumbnail is returned.
	 */
	private int width;
	private int height;
	private ZipFile zipFile;

	public ThumbnailLoader(ZipFile apkFile) {
		this.zipFile = apkFile;
	}
	
	private static void closeQuietly(Closeable stream) {
		try {
        	stream.close();
        } catch (IOException e) {
        }
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
	
	/**
	 * Reads the named entry from the zip file and decodes it to a Bitmap. The scale factor is the
	 * smaller of width/32 and height/32, with a minimum of 1. For example, 128x96 gives 4 and 3,
	 * so 3, and a thumbnail is made. 100x48 gives 3 and 1, so 1, and the image is returned
	 * unchanged. Any exception, such as a missing entry, is printed and null is returned.
	 */
	public final Bitmap loadThumbnail(String fileName) {
        InputStream stream = null;
		try {
			ZipEntry entry = zipFile.getEntry(fileName);
			stream = zipFile.getInputStream(entry);
			Bitmap image = BitmapFactory.decodeStream(stream);
			width = image.getWidth();
			height = image.getHeight();
            int sampleSize = image.getWidth() / 32;
            int tempSize = image.getHeight() / 32;
            if (sampleSize >= tempSize) {
                sampleSize = tempSize;
            }
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
			// Only images at least 64 pixels on each side are scaled down
			if (sampleSize > 1) {
				Bitmap thumbnail = ThumbnailUtils.extractThumbnail(image, 
						32, 32, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				return thumbnail;
			} else {
				return image;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in every case. Close errors are swallowed so they cannot
			// replace the method's result.
			if(null!=stream)
				closeQuietly(stream);
		}
		
		return null;
	}

}
