/*
 * Feeds camera preview frames to a FrameCallback through one reused callback buffer. start sizes
 * and queues the buffer and installs a preview callback that passes each frame on and then
 * re-queues its buffer. stop only sets a flag.
 */
package com.zalravo.wherelive.video.youtube.streaming;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.zalravo.wherelive.common.YWMLog;

public class VideoFrameGrabber {
	private FrameCallback frameCallback;
	private Camera camera;
	
	private YWMLog logger = new YWMLog(VideoStreamingConnection.class);
	
	private boolean cancel = false;
	
	public interface FrameCallback {
		void handleFrame(byte[] frameData);
		
		void onError();
	}
	
	public void setFrameCallback(FrameCallback callback) {
		frameCallback = callback;
	}
	
	@SuppressWarnings("deprecation")
	public Camera.Size start(Camera theCamera, Camera.Parameters cameraParameters) {
		camera = theCamera;
		Camera.Size previewSize = cameraParameters.getPreviewSize();
		
		logger.e("previewSize.width-->" + previewSize.width);
		logger.e("previewSize.height-->" + previewSize.height);
				
		// The size is width × height × bits per pixel; for example, 640×480 at 12 bits gives
		// 3,686,400 bytes.
		int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(cameraParameters.getPreviewFormat());
		
		if (camera != null) {
			
			byte[] buffer = new byte[bufferSize];
			camera.addCallbackBuffer(buffer);
			camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
				
				@Override
				public void onPreviewFrame(byte[] yuv_image, Camera camera) {
					
					if (!cancel) {
						
						if (frameCallback != null) {
							frameCallback.handleFrame(yuv_image);
						}
						
						// hand the buffer back so the camera can reuse it
						if (camera != null) {
							camera.addCallbackBuffer(yuv_image);
						}
						
					}
				}
			});
		}
		
		return previewSize;
	}
	
	public void stop() {
		// Nothing clears cancel, so after stop, frames are neither delivered nor handed back to
		// the camera, even if start is called again.
		cancel = true;
	}
}
