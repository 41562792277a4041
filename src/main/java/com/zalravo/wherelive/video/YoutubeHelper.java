/*
 * Static helpers around a YouTube Data API client and video models. The API helpers (delete,
 * playlist insert, get or set rating, caption and tag updates) return null or false when the
 * client is null; most let IOException propagate. Text helpers turn "PT..." duration strings into
 * clock text, counts into grouped numbers, timestamps into relative or absolute dates, and like
 * and dislike statistics into text or a 0 to 5 rating. The two DecimalFormat fields are shared
 * static state used by the formatting methods.
 */
package com.zalravo.wherelive.video;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.google.api.services.youtube.model.VideoSnippet;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.Device;
import com.zalravo.wherelive.common.ImageOptions;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.util.Util;
import com.zalravo.wherelive.video.youtube.YoutubeLogTask;
import com.zalravo.wherelive.vo.YoutubeLogVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class YoutubeHelper {

	private final static YWMLog logger = new YWMLog(YoutubeHelper.class);

	/**
	 * Groups thousands with the default locale's separator; in an English locale 1234567 becomes
	 * "1,234,567".
	 */
	private static DecimalFormat count_format = new DecimalFormat("###,###");
	/**
	 * Pads to at least two digits, so 5 becomes "05" and 12 stays "12".
	 */
	private static DecimalFormat duration_format = new DecimalFormat("00");

	public static boolean deleteVideo(YouTube youtube, String videoId)
			throws IOException {
		// Returns false only when there is no client; a failed API call surfaces as IOException
		// instead.
		if (youtube == null) {
			return false;
		}
		// Delete the video
		YouTube.Videos.Delete request = youtube.videos().delete(videoId);
		request.execute();
		return true;
	}

	
	/**
	 * Returns the id of the new playlist item, or null when there is no client; the snippet title
	 * is a fixed string.
	 */
	public static String insertPlaylistItem(YouTube youtube, String playlistId,
			String videoId) throws IOException {
		if (youtube == null) {
			return null;
		}
		// Define a resourceId that identifies the video being added to the
		// playlist.
		ResourceId resourceId = new ResourceId();
		resourceId.setKind("youtube#video");
		resourceId.setVideoId(videoId);

		// Set fields included in the playlistItem resource's "snippet" part.
		PlaylistItemSnippet playlistItemSnippet = new PlaylistItemSnippet();
		playlistItemSnippet.setTitle("First video in the test playlist");
		playlistItemSnippet.setPlaylistId(playlistId);
		playlistItemSnippet.setResourceId(resourceId);

		// Create the playlistItem resource and set its snippet to the
		// object created above.
		PlaylistItem playlistItem = new PlaylistItem();
		playlistItem.setSnippet(playlistItemSnippet);

		// Call the API to add the playlist item to the specified playlist.
		// In the API call, the first argument identifies the resource parts
		// that the API response should contain, and the second argument is
		// the playlist item being inserted.

		YouTube.PlaylistItems.Insert playlistItemsInsertCommand = youtube
				.playlistItems().insert("snippet,contentDetails", playlistItem);
		// execute() sends the insert; the log lines below echo fields read back from the API
		// response.
		PlaylistItem returnedPlaylistItem = playlistItemsInsertCommand
				.execute();

		// Print information from the API response.
		logger.i("New PlaylistItem name: "
				+ returnedPlaylistItem.getSnippet().getTitle());
		logger.i(" - Video id: "
				+ returnedPlaylistItem.getSnippet().getResourceId()
						.getVideoId());
		logger.i(" - Posted: " + returnedPlaylistItem.getSnippet().getPublishedAt());
		logger.i(" - Channel: "
				+ returnedPlaylistItem.getSnippet().getChannelId());
		return returnedPlaylistItem.getId();
	}
	
	/**
	 * videoIds is passed to videos.getRating as a single string; the result is the response's
	 * items, or null when there is no client or no response.
	 */
	public static List<VideoRating> getRating(YouTube youtube, String videoIds)
			throws IOException {
		if (youtube == null || youtube.videos() == null) {
			return null;
		}
		VideoGetRatingResponse videoGetRatingResponse = youtube.videos()
				.getRating(videoIds).execute();
		if (videoGetRatingResponse != null) {
			
			List<VideoRating> videoRatingList = videoGetRatingResponse
					.getItems();
			return videoRatingList;
		}
		return null;
	}

	
	/**
	 * Rates a video.
	 *
	 */
	public static YouTube.Videos.Rate setRating(YouTube youtube, String videoId, String rating)
			throws IOException {
		// Returns the executed request object rather than a response, or null when there is no
		// client.
		if (youtube == null) {
			return null;
		}
		YouTube.Videos.Rate videoRate = youtube.videos()
				.rate(videoId, rating);
		videoRate.execute();
		return videoRate;
	}
	
	
	public static void toPrettyString(YWMLog logger, String prettyString){
		// Logs at error level only when UaTools.isNull says the string has content.
		if (!UaTools.isNull(prettyString)) {
			logger.e(prettyString);
		}
	}
	
	
	/**
	 * Builds a parse pattern from the units present, then reports true only when hours, minutes
	 * and seconds are all zero. For "PT45S" the pattern becomes 'PT'ss'S', which yields 0h 0m 45s,
	 * so the result is false. original must be non-null. A string the pattern cannot match, such
	 * as one with a day part like "P1DT2H", logs a ParseException and returns true.
	 */
	public static boolean isTooShortMovie(String original){
		try {
			StringBuffer sb = new StringBuffer();
			StringBuffer sb_format = new StringBuffer();
			sb_format.append("'PT'");
			if(original.contains("H")){
				sb_format.append("HH'H'");
			}
			if(original.contains("M")){
				sb_format.append("mm'M'");
			}
			if(original.contains("S")){
				sb_format.append("ss'S'");
			}
			
			DateFormat df = new SimpleDateFormat(sb_format.toString());
			Date d = df.parse(original);
			Calendar cal = new GregorianCalendar();
			cal.setTime(d);
			// Parsing and reading both use the default time zone, so the fields read back match
			// the parsed ones.
			cal.setTimeZone(TimeZone.getDefault());
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int m = cal.get(Calendar.MINUTE);
			int s = cal.get(Calendar.SECOND);
			
			if(h>0||m>0||s>0){
				return false;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Formats a duration as [hh:]mm:ss. For example, "PT1H2M3S" becomes "01:02:03" and "PT4M5S"
	 * becomes "04:05". Null or unparseable input gives "00:00".
	 */
	public static String getPeriodTime(String original) {
		if(original==null){
			return "00:00";
		}
		try {
			StringBuffer sb = new StringBuffer();
			StringBuffer sb_format = new StringBuffer();
			sb_format.append("'PT'");
			if(original.contains("H")){
				sb_format.append("HH'H'");
			}
			if(original.contains("M")){
				sb_format.append("mm'M'");
			}
			if(original.contains("S")){
				sb_format.append("ss'S'");
			}

			DateFormat df = new SimpleDateFormat(sb_format.toString());
			Date d = df.parse(original);
			Calendar cal = new GregorianCalendar();
			cal.setTime(d);
			cal.setTimeZone(TimeZone.getDefault());
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int m = cal.get(Calendar.MINUTE);
			int s = cal.get(Calendar.SECOND);
			
			// The hour part is added only when it is non-zero, so durations under an hour show
			// just minutes and seconds.
			if(h>0){
				sb.append(duration_format.format(h)+":");
			}

			sb.append(duration_format.format(m)+":");
			sb.append(duration_format.format(s));
			return sb.toString();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return "00:00";
	}

	/**
	 * Only matches seconds-only durations: "PT45S" gives 45, and anything else fails to parse and
	 * gives -1.
	 */
	private static int getSeconds(String original) {
		try {
			DateFormat df = new SimpleDateFormat("'PT'ss'S'");
			Date d = df.parse(original);
			Calendar cal = new GregorianCalendar();
			cal.setTime(d);
			cal.setTimeZone(TimeZone.getDefault());
			return cal.get(Calendar.SECOND);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return -1;
	}


	public static Video updateCaption(YouTube youtube, Video video,
			String caption) throws IOException {
		if (youtube == null) {
			return null;
		}
		// Mutates the caller's video before sending it. video.getContentDetails() must be
		// non-null, and only the contentDetails part is written back.
		video.getContentDetails().setCaption(caption);
		YouTube.Videos.Update updateVideosRequest = youtube.videos().update(
				"contentDetails", video);
		Video returnedVideo = updateVideosRequest.execute();
		return returnedVideo;
	}

	// Call the API's videos.list method to retrieve the video resource.
	public static Video updateTag(YouTube youtube, String videoId, String tag) {
		if (youtube == null) {
			return null;
		}
		// Fetches the video's snippet, appends the tag and writes the whole snippet back. Any
		// exception, including an API failure, is printed and yields null.
		try {
			VideoListResponse listVideosResponse = youtube.videos()
					.list("snippet").setId(videoId).execute();
			List<Video> videoList = listVideosResponse.getItems();

			// An id that matches no video gives an empty list and a null result.
			if (videoList.isEmpty()) {

				return null;
			}

			// Since the API request specified a unique video ID, the API
			// response should return exactly one video. Get the first video
			// resource in the API response.
			Video video = videoList.get(0);
			VideoSnippet snippet = video.getSnippet();

			// Get the tags associated with the video.

			List<String> videoTags = snippet.getTags();

			// videoTags may be null if no tags are associated with the video.
			// In that case, a new list must be created. If tags do exist, then
			// a list already exists and the original tags can be preserved.
			if (videoTags == null) {
				videoTags = new ArrayList<String>(1);
				snippet.setTags(videoTags);
			}
			// Tags are not checked for duplicates, so calling twice with the same tag stores it
			// twice.
			videoTags.add(tag);

			// Update the video resource by calling the videos.update() method.
			YouTube.Videos.Update updateVideosRequest = youtube.videos().update(
					"snippet", video);
			Video returnedVideo = updateVideosRequest.execute();
			return returnedVideo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * When statistics or one of the counts are missing, the missing counts show as 0; otherwise the
	 * API's counts are printed as they are.
	 */
	public static String getLikeString(Context context, Video video) {
		// Without statistics the text is "0 <like>  0 <unlike>" with two spaces; otherwise counts
		// 12 and 3 give "12 <like> - 3 <unlike>".
		if (video.getStatistics() == null) {
			return String.format(
					"%d "+ AndroidUtil.getString(context, R.string.like)+"  %d "+ AndroidUtil.getString(context, R.string.unlike), 0, 0);
		}
		return String.format(
				"%s " + AndroidUtil.getString(context, R.string.like) + " - %s " + AndroidUtil.getString(context, R.string.unlike),
				UaTools.getValue(video.getStatistics().getLikeCount(), 0L),
				UaTools.getValue(video.getStatistics().getDislikeCount(), 0L));
	}

	/**
	 * Maps the like share of all votes to 0–5 stars with thresholds at 90, 75, 60, 45 and 30
	 * percent. For 80 likes and 20 dislikes the share is 80%, which gives 4. video.getStatistics()
	 * must be non-null, and missing counts count as 0.
	 */
	public static int getRatingValue(Video video) {
		long likeCount = 0L;
		long disLikeCount = 0L;

		if (video.getStatistics().getLikeCount() != null) {
			likeCount = video.getStatistics().getLikeCount().longValue();
		}

		if (video.getStatistics().getDislikeCount() != null) {
			disLikeCount = video.getStatistics().getDislikeCount().longValue();
		}

		long count = likeCount + disLikeCount;

		double rating = 0;
		// Zero likes short-circuits to 0, which also avoids 0/0 when there are no votes at all.
		if (likeCount == 0)
			rating = 0d;
		else {
			rating = (new Double(likeCount) / new Double(count)) * 100d;
		}
		return (rating >= 90d ? 5 : (rating >= 75d ? 4 : (rating >= 60d ? 3
				: (rating >= 45d ? 2 : (rating >= 30d ? 1 : 0)))));

	}
	
	public static String getPublishedAt(Context context, Video video) {
		// DateTime.getValue() gives epoch milliseconds, which is what getTimeText expects.
		return getTimeText(context, video.getSnippet()
				.getPublishedAt().getValue());
	}

	public static String getPublishedAt(Context context, long dateTime) {
		return getTimeText(context,dateTime);
	}

	/**
	 * Each unit is the whole elapsed time truncated to that unit, and the largest non-zero unit
	 * picks the style. One to three days gives a relative phrase at day resolution, four or more
	 * days gives the absolute date with year and time, and under a day gives a relative phrase at
	 * minute or second resolution. For 90 minutes ago, elapsedSeconds is 5400, date is 0 and hors
	 * is 1, which selects the minute-resolution branch. A future timestamp makes every unit
	 * non-positive and falls through to the seconds branch.
	 */
	public static String getTimeText(Context context, long tileMills) {
		long now = System.currentTimeMillis();
		
		long elapsedSeconds= (now - tileMills)/1000;
		int date = (int)(elapsedSeconds/(60*60*24));
		int hors = (int)(elapsedSeconds/(60*60));
		int minute = (int)(elapsedSeconds/60);
		int second = (int)(elapsedSeconds);
		
		String result = "";
		
		if(date > 0){
			if(date == 1){
				result = DateUtils.getRelativeTimeSpanString(tileMills, now, DateUtils.DAY_IN_MILLIS, 0).toString();
			}else if(date > 1 && date < 4){
				result = DateUtils.getRelativeTimeSpanString(tileMills, now, DateUtils.DAY_IN_MILLIS, 0).toString();
			}else{
				result = DateUtils.formatDateTime(context, tileMills, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
			}
		}else{
			
			if(hors > 0){
				result = DateUtils.getRelativeTimeSpanString(tileMills, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE).toString();
			}else if(minute > 0){
				result = DateUtils.getRelativeTimeSpanString(tileMills, now, DateUtils.MINUTE_IN_MILLIS).toString();
			}else{
				result = DateUtils.getRelativeTimeSpanString(tileMills, now,  DateUtils.SECOND_IN_MILLIS).toString();
			}
			
		}
		
		return result;
	}

	public static void loadImage(Context context, ImageLoader imageLoader, ImageView imageView,
			ThumbnailDetails thumb) {
		// Uses the high thumbnail on Wi-Fi and the medium one otherwise; the chosen size must be
		// present in thumb.
		boolean isHigh = Util.isWIFIConnected(imageView.getContext());
		if (isHigh) {
			imageLoader.displayImage(thumb.getHigh().getUrl(), imageView,
					ImageOptions.getImageOptions(context));
		} else {
			imageLoader.displayImage(thumb.getMedium().getUrl(), imageView,
					ImageOptions.getImageOptions(context));
		}
	}

	public static String getCountString(Context context, long count) {
		// In an English locale 1234567 gives "1,234,567 <views>".
		return count_format.format(count) + " " + AndroidUtil.getString(context, R.string.views);
	}
	public static String getTitleText(Context context, String title) {
		// Null, empty or whitespace-only titles become the untitled string; any other title is
		// returned untrimmed.
		return title == null || UaTools.isNull(title.trim()) ? AndroidUtil.getString(context, R.string.untitled)
				: title;
	}

	public static String getArtistText(Context context, String artist) {
		return artist == null || UaTools.isNull(artist.trim()) ? AndroidUtil.getString(context, R.string.unknown)
				: artist;
	}
	
	
	public static void addLog(Context context, int type, String videoId){
		
		// Does nothing when offline. Otherwise it fills a log record with account, SIM country, OS
		// version, app version, type and video id, then hands it to YoutubeLogTask.
		if(Common.isNetworkAvailable(context)){
			
			String account = AutoBoyPerferernce.getAccountName(context);
			YoutubeLogVo vo = new YoutubeLogVo();
			Device device = new Device(context);
			vo.setAccount(account);
			vo.setCountryCode(device.getSimCountryIso());
			vo.setOsVersion(device.getOSVersion());
			vo.setType(type);
			vo.setVersionCode(device.getPackageVersionCode());
			vo.setVersionName(device.getPackageVersionName());
			vo.setVideoId(videoId);
			
			new YoutubeLogTask(context, "addytubeLog").execute(vo);
		}
		
	}

}
