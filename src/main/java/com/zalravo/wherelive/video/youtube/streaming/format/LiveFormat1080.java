/*
 * Holds only fixed constants (preset, tune, profile, level, coder type, crf, GOP size); it matches
 * LiveFormat720 except level 40.
 */
package com.zalravo.wherelive.video.youtube.streaming.format;

public class LiveFormat1080 {
    public static final int preset = 0;
    public static final int tune = 10;
    public static final int profile = 3;
    public static final int level = 40;
    public static final int coder_type = 1;
    public static final float crf = 23;
    public static final int gop_size = 10;
}
