package com.zalravo.wherelive.vo;

/**
 * A saved recording: its file, size, times, video size and, for a live, its watch URL.
 */
public class MovieData {
	private String filename;
	private long filesize;
	private long starttime;
	private long endtime;
	private String videoSize;
	private String watchUrl;

	public String getFilename() {
		return filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public long getStarttime() {
		return starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public String getVideoSize() {
		return videoSize;
	}

	public String getWatchUrl() {
		return watchUrl;
	}
}
