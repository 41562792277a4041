/*
 * Bound service that owns the current streaming connection. A client binds, gets the service from
 * LocalBinder, sets the FFmpeg callback listener and then calls startStreaming. startStreaming
 * holds a wake lock, creates a VideoStreamingConnection with that listener and opens it.
 * stopStreaming closes and clears the connection and releases the wake lock. Streaming counts as
 * on only while the connection is non-null.
 */
package com.zalravo.wherelive.video.youtube.streaming;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Binder;
import android.os.IBinder;
import android.view.Surface;

import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.service.AutoBoyWakeLockManager;

public class StreamerService extends Service {

	private final YWMLog logger = new YWMLog(StreamerService.class);

	private final IBinder binder = new LocalBinder();
	
	private VideoStreamingConnection connection;
	
	private VideoStreamingConnection.FFmpegCallbackListener ffmpegCallbackListener;

	@Override
	public void onCreate() {
		logger.e("onCreate");
	}

	@Override
	public void onDestroy() {
		logger.e("onDestroy");
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		logger.e("onBind");
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		logger.e("onUnbind");
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	public VideoStreamingConnection.FFmpegCallbackListener getFfmpegCallbackListener() {
		return ffmpegCallbackListener;
	}

	/**
	 * startStreaming hands this listener to the connection it creates, so it must be set before
	 * that call; a later change only applies to the next startStreaming.
	 */
	public void setFfmpegCallbackListener(VideoStreamingConnection.FFmpegCallbackListener ffmpegCallbackListener) {
		this.ffmpegCallbackListener = ffmpegCallbackListener;
	}

	public class LocalBinder extends Binder {
		/**
		 * This is package-private, so only classes in this package can reach the service instance.
		 */
		StreamerService getService() {
			return StreamerService.this;
		}
	}
	
	public void startStreaming(String streamUrl, Camera camera, Surface surface, Camera.Parameters cameraParameters, LiveOptions options) {
		logger.e("startStreaming");
		
		AutoBoyWakeLockManager.forceStart(getApplicationContext(), StreamerService.class.getSimpleName());
		connection = new VideoStreamingConnection(getApplicationContext(), ffmpegCallbackListener);
		connection.open(streamUrl, camera, surface, cameraParameters, options);
	}

	public void stopStreaming() {
		logger.e("stopStreaming");
		
		if(connection != null) {
			connection.close();
		}
		
		connection = null;
		
		AutoBoyWakeLockManager.forceStop(getApplicationContext(), StreamerService.class.getSimpleName());
	}

	public boolean isStreaming() {
		
		return connection != null;
	}

	public boolean isRunningAudioFrameBuffer() {

		if(connection != null) {
			return connection.isRunningAudioFrameBuffer();
		}

		return false;
	}

	public byte[] getLastPreviewFrame() {

		if(connection != null) {
			return connection.getLastPreviewFrame();
		}

		return null;
	}

	public VideoStreamingConnection getConnection() {
		return connection;
	}
}
