package com.zalravo.wherelive.video.youtube.streaming;

import android.hardware.Camera;
import android.view.Surface;

/**
 * Contract for a streamer bound to one stream URL and camera; open starts streaming, close ends
 * it.
 */
public interface VideoStreamingInterface {
    public void open(String streamUrl, Camera camera, Surface surface, Camera.Parameters parameters, LiveOptions liveOptions);
    public void close();

}
