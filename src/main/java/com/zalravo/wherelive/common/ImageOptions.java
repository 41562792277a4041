package com.zalravo.wherelive.common;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How the video lists show thumbnails: cached in memory and on disk, the old picture cleared
 * while a recycled row loads its own.
 */
public class ImageOptions {

    private static DisplayImageOptions options;

    public static DisplayImageOptions getImageOptions(Context context) {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .build();
        }
        return options;
    }
}
