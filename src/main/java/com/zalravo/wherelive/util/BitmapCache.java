/*
 * Integer-keyed LRU bitmap cache whose capacity is half the maximum heap, counted in kilobytes
 * like sizeOf.
 */
package com.zalravo.wherelive.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LruCache를 통해 Bitmap을 저장
 */
public class BitmapCache extends LruCache<Integer, Bitmap> {

    private static final int KILO = 1024;
    private static final int MEMORY_FACTOR = 2 * KILO;

    public BitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / MEMORY_FACTOR));
    }

    @Override
    protected int sizeOf(Integer key, Bitmap value) {
        // For example, a 1000x1000 ARGB_8888 bitmap counts 4000*1000/1024 = 3906 KB.
        return value.getRowBytes() * value.getHeight() / KILO;
    }
}
