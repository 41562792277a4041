package com.zalravo.wherelive.camera.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.zalravo.wherelive.common.YWMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a photo to a file and adds it to the gallery.
 */
public class ImageManager {

	private static final YWMLog logger = new YWMLog(ImageManager.class);

	/**
	 * Writes the JPEG bytes (or the bitmap) to dir/filename and inserts its MediaStore row; returns
	 * the row's Uri, or null when the file can't be written.
	 */
	public static Uri addImage(ContentResolver cr, String title, long dateTaken, Location location, String dir,
			String filename, Bitmap source, byte[] jpegData, int quality) {
		String path = dir + "/" + filename;
		OutputStream out = null;
		try {
			new File(dir).mkdirs();
			out = new FileOutputStream(path);
			if (source != null) {
				source.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} else {
				out.write(jpegData);
			}
		} catch (IOException e) {
			logger.e("addImage", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.e("close", e);
				}
			}
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// From Android 10 on the media store refuses a given file path.
			values.put(MediaStore.Images.Media.DATA, path);
		}
		values.put(MediaStore.Images.Media.SIZE, new File(path).length());
		if (location != null) {
			values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
		}
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
