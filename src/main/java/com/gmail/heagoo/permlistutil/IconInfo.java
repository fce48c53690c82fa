/*
 * Plain holder for a Bitmap together with two int sizes.
 */
package com.gmail.heagoo.permlistutil;

import android.graphics.Bitmap;

final class IconInfo {
	Bitmap bitmap;
	int width;
	int height;
}
