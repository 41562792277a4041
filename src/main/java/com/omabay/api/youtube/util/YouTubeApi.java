package com.omabay.api.youtube.util;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The live calls of the YouTube Data API: a broadcast bound to an RTMP stream is created, goes live
 * once the stream carries data, and is completed. Errors come back as the client's exceptions
 * (GoogleJsonResponseException for an API error, e.g. 403 liveStreamingNotEnabled).
 */
public class YouTubeApi {

	/**
	 * The account's broadcasts that have not started yet. Listing fails with 403 when the channel
	 * is not enabled for live streaming, which makes this the probe for it.
	 */
	public static List<EventData> getLiveEventUpcomingList(YouTube youtube) throws IOException {
		List<EventData> list = new ArrayList<EventData>();
		for (LiveBroadcast broadcast : listBroadcasts(youtube, null, "upcoming")) {
			EventData eventData = new EventData();
			eventData.setEvent(broadcast);
			list.add(eventData);
		}
		return list;
	}

	/**
	 * The broadcast with the given id, or else the first one in the given status ("upcoming",
	 * "active", "completed", "all"), with the RTMP address of its bound stream; null when there is
	 * none.
	 */
	public static EventData getLiveEvent(YouTube youtube, String broadcastId, String broadcastStatus) throws IOException {
		List<LiveBroadcast> broadcasts = listBroadcasts(youtube, broadcastId, broadcastId == null ? broadcastStatus : null);
		if (broadcasts.isEmpty()) {
			return null;
		}
		EventData eventData = new EventData();
		eventData.setEvent(broadcasts.get(0));
		String streamId = broadcasts.get(0).getContentDetails().getBoundStreamId();
		if (streamId != null) {
			eventData.setIngestionAddress(getIngestionAddress(youtube, streamId));
		}
		return eventData;
	}

	/**
	 * Inserts a broadcast starting now and an RTMP stream of the given quality ("240p".."1080p"),
	 * and binds them. The broadcast goes live straight from ready (no monitor stream).
	 */
	public static LiveBroadcast createLiveEvent(YouTube youtube, String description, String title, String quality,
			String privacyStatus) throws IOException {
		LiveBroadcast broadcast = new LiveBroadcast()
				.setSnippet(new LiveBroadcastSnippet().setTitle(title).setDescription(description)
						.setScheduledStartTime(new DateTime(System.currentTimeMillis())))
				.setStatus(new LiveBroadcastStatus().setPrivacyStatus(privacyStatus))
				.setContentDetails(new LiveBroadcastContentDetails()
						.setMonitorStream(new MonitorStreamInfo().setEnableMonitorStream(false)));
		broadcast = youtube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast).execute();

		LiveStream stream = new LiveStream()
				.setSnippet(new LiveStreamSnippet().setTitle(title))
				.setCdn(new CdnSettings().setFormat(quality).setIngestionType("rtmp"));
		stream = youtube.liveStreams().insert("snippet,cdn", stream).execute();

		return youtube.liveBroadcasts().bind(broadcast.getId(), "id,snippet,status,contentDetails")
				.setStreamId(stream.getId()).execute();
	}

	/** The RTMP URL to push the stream to: its ingestion address and stream name; null if unknown. */
	public static String getIngestionAddress(YouTube youtube, String streamId) throws IOException {
		List<LiveStream> streams = youtube.liveStreams().list("cdn").setId(streamId).execute().getItems();
		if (streams == null || streams.isEmpty()) {
			return null;
		}
		IngestionInfo info = streams.get(0).getCdn().getIngestionInfo();
		return info.getIngestionAddress() + "/" + info.getStreamName();
	}

	/** Takes the broadcast live; YouTube refuses while its stream carries no data. */
	public static LiveBroadcast startEvent(YouTube youtube, String broadcastId) throws IOException {
		return youtube.liveBroadcasts().transition("live", broadcastId, "status").execute();
	}

	public static String getLiveChatId(YouTube youtube, String broadcastId) throws IOException {
		List<LiveBroadcast> broadcasts = listBroadcasts(youtube, broadcastId, null);
		return broadcasts.isEmpty() ? null : broadcasts.get(0).getSnippet().getLiveChatId();
	}

	public static LiveBroadcast endEvent(YouTube youtube, String broadcastId) throws IOException {
		return youtube.liveBroadcasts().transition("complete", broadcastId, "status").execute();
	}

	/** The account's broadcasts by id, or by status, or all of them. */
	private static List<LiveBroadcast> listBroadcasts(YouTube youtube, String broadcastId, String broadcastStatus)
			throws IOException {
		YouTube.LiveBroadcasts.List request = youtube.liveBroadcasts().list("id,snippet,status,contentDetails");
		if (broadcastId != null) {
			request.setId(broadcastId);
		} else if (broadcastStatus != null) {
			request.setBroadcastStatus(broadcastStatus);
		} else {
			request.setMine(true);
		}
		List<LiveBroadcast> items = request.execute().getItems();
		return items == null ? new ArrayList<LiveBroadcast>() : items;
	}
}
