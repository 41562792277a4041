/*
 * Plain holder for a total transfer time and a total transferred byte count, each read and set
 * through its accessor pair.
 */
package com.zalravo.wherelive.video.youtube.streaming;

public class LiveTransferInfo {
	private long totalTransferTime;
	private long totalTransferBytes;
	
	public long getTotalTransferTime() {
		return totalTransferTime;
	}
	
	public void setTotalTransferTime(long totalTransferTime) {
		this.totalTransferTime = totalTransferTime;
	}
	
	public long getTotalTransferBytes() {
		return totalTransferBytes;
	}
	
	public void setTotalTransferBytes(long totalTransferBytes) {
		this.totalTransferBytes = totalTransferBytes;
	}
}
