/*
 * Holds only fixed encoder constants; it differs from LiveFormat240/360/480 only in profile 3 and
 * from LiveFormat1080 in level.
 */
package com.zalravo.wherelive.video.youtube.streaming.format;

public class LiveFormat720 {
    public static final int preset = 0;
    public static final int tune = 10;
    public static final int profile = 3;
    public static final int level = 31;
    public static final int coder_type = 1;
    public static final float crf = 23;
    public static final int gop_size = 10;
}
