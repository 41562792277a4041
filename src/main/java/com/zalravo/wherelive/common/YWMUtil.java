/*
 * Encodes a Bitmap as JPEG at quality 100 into an in-memory stream and returns the bytes it holds.
 */
package com.zalravo.wherelive.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class YWMUtil {

	/** The bitmap as JPEG bytes. */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
