/*
 * Activity that shows one image on a black background. The imageFilePath extra takes precedence
 * when present; otherwise the named entry inside the zip file is decoded. Any exception is shown
 * as a toast with its message, and the view is left empty.
 */
package com.gmail.heagoo.imageviewlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.zip.ZipFile;

/**
 * Shows one image: the entry entryName of the zip at zipFilePath, or the file at imageFilePath.
 */
public class ViewZipImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0xff000000);
		setContentView(imageView);

		Bundle extras = getIntent().getExtras();
		String imagePath = extras != null ? extras.getString("imageFilePath") : null;
		Bitmap bitmap = null;
		try {
			if (imagePath != null) {
				bitmap = BitmapFactory.decodeFile(imagePath);
			} else if (extras != null) {
				ZipFile zip = new ZipFile(extras.getString("zipFilePath"));
				try {
					// The stream is fully decoded before the finally block closes the zip, so
					// closing the zip cannot cut the read short.
					bitmap = BitmapFactory.decodeStream(
							zip.getInputStream(zip.getEntry(extras.getString("entryName"))));
				} finally {
					zip.close();
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// A null bitmap, from missing extras or undecodable data, leaves the view empty.
		imageView.setImageBitmap(bitmap);
	}
}
