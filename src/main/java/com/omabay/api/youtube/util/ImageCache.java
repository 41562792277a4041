package com.omabay.api.youtube.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * Thumbnail cache of the YouTube screens: a memory cache of a tenth of the heap, beside a disk
 * cache folder named by its params under the app's cache directory.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;

	public ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		diskCacheDir = params.diskCacheDir;
		diskCacheDir.mkdirs();
	}

	public static class ImageCacheParams {

		final File diskCacheDir;
		final int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 10);

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}
	}
}
