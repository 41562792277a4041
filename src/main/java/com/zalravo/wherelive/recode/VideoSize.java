package com.zalravo.wherelive.recode;

/**
 * A video width and height the recorder failed with, and whether the user was told; kept by
 * RecorderErrorManager as JSON.
 */
public class VideoSize {

	private int width;
	private int height;
	private boolean alertNotified;

	public VideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public boolean compare(VideoSize other) {
		return other != null && width == other.width && height == other.height;
	}

	public String getString() {
		return width + "x" + height;
	}

	public boolean isAlertNotified() {
		return alertNotified;
	}

	public void setAlertNotified(boolean alertNotified) {
		this.alertNotified = alertNotified;
	}
}
