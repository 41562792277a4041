/*
 * Runs a live stream on worker threads. open() starts the frame grabber and a video thread; that
 * thread opens the encoder and, with audio on, starts an audio thread. The grabber's callback and
 * the video thread share the newest frame under frameLock. The volatile isStreaming flag is
 * checked by both send loops and every error path, and close() or a failure clears it. Both
 * senders record bytes sent and elapsed time under a lock on liveTransferInfo; getLiveSpeed reads
 * them.
 */
package com.zalravo.wherelive.video.youtube.streaming;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.Surface;

import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.video.youtube.streaming.ffmpeg.RtmpEncoder;

import java.io.IOException;

/**
 * Streams the camera preview and the microphone to an RTMP ingest: preview frames come through
 * VideoFrameGrabber, audio through AudioRecord, and the encoder sends them; the bytes sent over the
 * time spent give the upload speed.
 */
public class VideoStreamingConnection implements VideoStreamingInterface {

	private final YWMLog logger = new YWMLog(VideoStreamingConnection.class);

	private static final int AUDIO_SAMPLE_RATE = 44100;

	public static interface FFmpegCallbackListener {
		void onStop();

		void onInitFail();

		void onError();
	}

	private Context context;
	private FFmpegCallbackListener ffmpegCallbackListener;

	private LiveOptions liveOptions;
	private LiveTransferInfo liveTransferInfo = new LiveTransferInfo();
	private VideoFrameGrabber videoFrameGrabber;
	private RtmpEncoder encoder;

	private Thread videoThread;
	private Thread audioThread;
	private volatile boolean isStreaming = false;
	private volatile boolean isRunningAudioFrameBuffer = false;

	/**
	 * Guards lastPreviewFrame and isNewFrame between the grabber's callback and the video thread.
	 */
	private final Object frameLock = new Object();
	private byte[] lastPreviewFrame;
	private boolean isNewFrame = false;
	private long startTime;

	public VideoStreamingConnection(Context context, FFmpegCallbackListener ffmpegCallbackListener) {
		this.context = context;
		this.ffmpegCallbackListener = ffmpegCallbackListener;
	}

	@Override
	public void open(String streamUrl, Camera camera, Surface surface, Camera.Parameters parameters, LiveOptions liveOptions) {
		logger.e("open-->" + streamUrl);

		this.liveOptions = liveOptions;

		Camera.Size previewSize = parameters.getPreviewSize();
		// Bytes in one preview frame. For example, 640x480 at 12 bits per pixel gives 460800.
		final int frameSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
		// Zero channels tells the encoder there is no audio.
		int audioChannels = liveOptions.getUseAudio() == 1 ? liveOptions.getAudioTypeValue() : 0;
		encoder = new RtmpEncoder(streamUrl, previewSize.width, previewSize.height, liveOptions.getFrameRate(),
				liveOptions.getBitRate(), audioChannels, AUDIO_SAMPLE_RATE);

		videoFrameGrabber = new VideoFrameGrabber();
		videoFrameGrabber.setFrameCallback(new VideoFrameGrabber.FrameCallback() {

			@Override
			public void handleFrame(byte[] frameData) {
				synchronized (frameLock) {
					if (lastPreviewFrame == null) {
						// Sized on the first frame and kept afterwards. Later frames copy at most
						// that many bytes.
						lastPreviewFrame = new byte[Math.min(frameSize, frameData.length)];
					}
					System.arraycopy(frameData, 0, lastPreviewFrame, 0, Math.min(lastPreviewFrame.length, frameData.length));
					isNewFrame = true;
					// Wakes the video thread if it is waiting for a frame.
					frameLock.notifyAll();
				}
			}

			@Override
			public void onError() {
				fail();
			}
		});
		videoFrameGrabber.start(camera, parameters);

		isStreaming = true;
		videoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				streamVideo();
			}
		}, "VideoStreamingConnection");
		videoThread.start();
	}

	/**
	 * Opens the encoder, then sends the newest preview frame at the frame rate until closed.
	 */
	private void streamVideo() {
		try {
			// Opened on the video thread, not in open(), so open() returns without waiting on the
			// network.
			encoder.open();
		} catch (IOException e) {
			logger.e("encoder open failed", e);
			// Skipped if close() already ran, so a closed stream reports no init failure.
			if (isStreaming) {
				isStreaming = false;
				videoFrameGrabber.stop();
				if (ffmpegCallbackListener != null) {
					ffmpegCallbackListener.onInitFail();
				}
			}
			return;
		}

		startTime = elapsedMillis();

		// Audio starts only after the encoder opened, so startTime is set before any audio
		// timestamp uses it.
		if (liveOptions.getUseAudio() == 1) {
			audioThread = new Thread(new Runnable() {
				@Override
				public void run() {
					streamAudio();
				}
			}, "VideoStreamingConnection-audio");
			audioThread.start();
		}

		// Milliseconds to wait for a frame: 30 fps gives 33 ms. The max(…, 1) keeps a zero rate
		// from dividing by zero.
		long frameInterval = 1000 / Math.max(liveOptions.getFrameRate(), 1);
		byte[] frame = null;
		try {
			while (isStreaming && !encoder.isClosedByPeer()) {
				int length = 0;
				synchronized (frameLock) {
					if (!isNewFrame) {
						frameLock.wait(frameInterval);
					}
					if (isNewFrame) {
						// Copied under the lock so encoding, which may block on the network, runs
						// outside it and the grabber is not held up.
						if (frame == null || frame.length != lastPreviewFrame.length) {
							frame = new byte[lastPreviewFrame.length];
						}
						System.arraycopy(lastPreviewFrame, 0, frame, 0, frame.length);
						length = frame.length;
						isNewFrame = false;
					}
				}
				// After a wait with no new frame, nothing is sent, but the transfer time still
				// advances.
				if (length > 0) {
					encoder.encodeVideo(frame, length, elapsedMillis() - startTime);
				}
				updateTransferInfo();
			}
		} catch (IOException e) {
			if (isStreaming) {
				logger.e("video send failed", e);
				fail();
			}
			return;
		} catch (InterruptedException e) {
			return;
		}

		// The loop left because the ingest closed while streaming, not because close() was called.
		if (isStreaming) {
			logger.e("ingest closed the stream");
			isStreaming = false;
			encoder.close();
			if (ffmpegCallbackListener != null) {
				ffmpegCallbackListener.onStop();
			}
		}
	}

	private void streamAudio() {
		int channelCount = liveOptions.getAudioTypeValue();
		int bufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, liveOptions.getAudioType(), AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0) {
			// Fallback of a tenth of a second of 16-bit samples times channelCount: 44100 / 10 * 2
			// * 2 = 8820 bytes when it is 2.
			bufferSize = AUDIO_SAMPLE_RATE / 10 * 2 * channelCount;
		}

		AudioRecord audioRecord = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE, liveOptions.getAudioType(),
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				logger.e("AudioRecord not initialized; streaming without sound");
				return;
			}
			audioRecord.startRecording();
			isRunningAudioFrameBuffer = true;

			byte[] buffer = new byte[bufferSize];
			long bytesRead = 0;
			long audioStart = elapsedMillis();
			while (isStreaming) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read < 0) {
					logger.e("AudioRecord read failed: " + read);
					break;
				}
				// Timestamps share startTime with video, so both tracks use one clock.
				encoder.encodeAudio(buffer, read, elapsedMillis() - startTime);
				updateTransferInfo();

				// read() blocks for the recorded time; a source that answers at once is held to it.
				bytesRead += read;
				// Milliseconds of audio read minus milliseconds elapsed. With a count of 2, 8820
				// bytes is 50 ms; after 30 ms of wall time it sleeps 20.
				long ahead = bytesRead * 1000 / (AUDIO_SAMPLE_RATE * 2 * channelCount) - (elapsedMillis() - audioStart);
				if (ahead > 0) {
					Thread.sleep(ahead);
				}
			}
		} catch (IOException e) {
			if (isStreaming) {
				logger.e("audio send failed", e);
				fail();
			}
		} catch (Exception e) {
			logger.e("audio capture failed", e);
		} finally {
			isRunningAudioFrameBuffer = false;
			if (audioRecord != null) {
				try {
					// stop() throws if recording never started; release() must still run.
					audioRecord.stop();
				} catch (IllegalStateException e) {
				}
				audioRecord.release();
			}
		}
	}

	private static long elapsedMillis() {
		return System.nanoTime() / 1000000;
	}

	private void updateTransferInfo() {
		// Locked so getLiveSpeed never pairs a byte count with a time from another update.
		synchronized (liveTransferInfo) {
			liveTransferInfo.setTotalTransferBytes(encoder.getSentBytes());
			liveTransferInfo.setTotalTransferTime(elapsedMillis() - startTime);
		}
	}

	private void fail() {
		// Once isStreaming is false, a later error, such as one caused by close(), reports
		// nothing.
		if (isStreaming) {
			isStreaming = false;
			encoder.close();
			if (ffmpegCallbackListener != null) {
				ffmpegCallbackListener.onError();
			}
		}
	}

	@Override
	public void close() {
		logger.e("close");
		// Cleared first, so errors raised by closing the encoder are not reported as failures.
		isStreaming = false;
		try {
			if (videoFrameGrabber != null) {
				videoFrameGrabber.stop();
			}
			if (encoder != null) {
				encoder.close();
			}
			if (videoThread != null) {
				// Wakes a video thread blocked in frameLock.wait().
				videoThread.interrupt();
			}
			if (audioThread != null) {
				// The audio loop ends at its next isStreaming check; waits at most one second for
				// that.
				audioThread.join(1000);
			}
		} catch (Exception e) {
			logger.e("close", e);
		}
	}

	public boolean isRunningAudioFrameBuffer() {
		return isRunningAudioFrameBuffer;
	}

	/**
	 * A copy of the newest preview frame in the camera's preview format and size, or null before
	 * the first frame.
	 */
	public byte[] getLastPreviewFrame() {
		synchronized (frameLock) {
			return lastPreviewFrame != null ? lastPreviewFrame.clone() : null;
		}
	}

	public LiveOptions getLiveOptions() {
		return liveOptions;
	}

	/**
	 * The upload speed in kbps since the stream started: bits sent per millisecond.
	 */
	public long getLiveSpeed() {
		synchronized (liveTransferInfo) {
			if (liveTransferInfo.getTotalTransferTime() <= 0) {
				return 0;
			}
			// Bytes times 8 over milliseconds gives kbps. For example, 1,250,000 bytes in 10,000
			// ms gives 1000.
			return liveTransferInfo.getTotalTransferBytes() * 8 / liveTransferInfo.getTotalTransferTime();
		}
	}
}
