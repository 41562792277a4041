/*
 * Describes one live broadcast (title, start time, watch URI, broadcast id, ingestion RTMP URL and
 * live chat id) and converts it to and from JSON with Gson. An instance can be built from an
 * EventData returned by the YouTube API helper, and getJsonString and getLiveEventData form a
 * round trip.
 */
package com.zalravo.wherelive.vo;

import com.google.gson.Gson;
import com.omabay.api.youtube.util.EventData;

public class LiveEventData {

    private String title;
    private long startTime;
    private String watchUri;
    /**
     * Gson uses field names as JSON keys, so renaming this field changes the JSON and breaks
     * reading strings saved earlier.
     */
    private String boradcastId;

    private String rtmpUrl;

    private String liveChatId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getWatchUri() {
        return watchUri;
    }

    public void setWatchUri(String watchUri) {
        this.watchUri = watchUri;
    }

    public String getBoradcastId() {
        return boradcastId;
    }

    public void setBoradcastId(String boradcastId) {
        this.boradcastId = boradcastId;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getLiveChatId() {
        return liveChatId;
    }

    public void setLiveChatId(String liveChatId) {
        this.liveChatId = liveChatId;
    }

    public LiveEventData(String title, long startTime, String watchUri, String boradcastId, String rtmpUrl, String liveChatId) {
        this.title = title;
        this.startTime = startTime;
        this.watchUri = watchUri;
        this.boradcastId = boradcastId;
        this.rtmpUrl = rtmpUrl;
        this.liveChatId = liveChatId;
    }

    public LiveEventData(EventData eventData) {
        this.title = eventData.getTitle();

        // The start time is the moment this object is built, not a value taken from eventData.
        this.startTime = System.currentTimeMillis();
        this.watchUri = eventData.getWatchUri();
        this.boradcastId = eventData.getId();

        // The ingestion address from eventData is stored as the RTMP URL.
        this.rtmpUrl = eventData.getIngestionAddress();
        this.liveChatId = eventData.getLiveChatId();
    }


    public String getJsonString() {
        Gson gson = new Gson();
        // Serializes all six fields under their Java field names.
        return gson.toJson(this);
    }

    public static LiveEventData getLiveEventData(String jsonString) {
        Gson gson = new Gson();
        // Reverse of getJsonString; keys that are absent leave their fields at the default null or
        // 0.
        return gson.fromJson(jsonString, LiveEventData.class);
    }
}
