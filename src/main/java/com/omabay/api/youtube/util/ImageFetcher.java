package com.omabay.api.youtube.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Fetches thumbnails for the YouTube screens at a fixed size, into the cache given by
 * addImageCache.
 */
public class ImageFetcher {

	private final Context context;
	private final int imageWidth;
	private final int imageHeight;
	private ImageCache imageCache;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		this.context = context;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}
}
