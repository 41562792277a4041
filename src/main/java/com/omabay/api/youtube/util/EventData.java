package com.omabay.api.youtube.util;

import com.google.api.services.youtube.model.LiveBroadcast;

/**
 * One live event: the broadcast with what the streaming needs beside it (the RTMP address of its
 * stream, the quality, the title and the live chat).
 */
public class EventData {

	private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

	private LiveBroadcast event;
	private String title;
	private String ingestionAddress;
	private String liveQuality;
	private String liveChatId;

	public void setEvent(LiveBroadcast event) {
		this.event = event;
		if (event.getSnippet() != null) {
			title = event.getSnippet().getTitle();
			liveChatId = event.getSnippet().getLiveChatId();
		}
	}

	/** The broadcast id, which is also the id of its video. */
	public String getId() {
		return event == null ? null : event.getId();
	}

	public String getTitle() {
		return title;
	}

	public void setLiveTitle(String title) {
		this.title = title;
	}

	public String getWatchUri() {
		return event == null ? null : WATCH_URL + event.getId();
	}

	/** The full RTMP URL to push to: the stream's ingestion address and its stream name. */
	public String getIngestionAddress() {
		return ingestionAddress;
	}

	public void setIngestionAddress(String ingestionAddress) {
		this.ingestionAddress = ingestionAddress;
	}

	public String getLiveQuality() {
		return liveQuality;
	}

	public void setLiveQuality(String liveQuality) {
		this.liveQuality = liveQuality;
	}

	public String getLiveChatId() {
		return liveChatId;
	}

	public void setLiveChatId(String liveChatId) {
		this.liveChatId = liveChatId;
	}
}
