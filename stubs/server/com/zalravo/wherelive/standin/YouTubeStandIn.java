/*
 * Stand-in server for the YouTube Data API v3 and its RTMP ingest (an outside service that cannot be
 * had here). It answers the requests the app's YouTube client sends under youtube.root.url +
 * "youtube/v3/", on in-memory data:
 * - one channel per signed-in account, made at the account's first request; the bearer token
 *   "standin-token:<account>" (see GoogleAuthUtil's stand-in) names the account. Live streaming is
 *   off for a new channel until enableLive() turns it on, as the user's web verification would;
 *   the live calls of a channel without it answer 403 liveStreamingNotEnabled;
 * - videos (search over titles and tags, list, ratings, update, delete, the uploads playlist);
 * - broadcasts and streams: insert, bind, list, transition testing/live/complete, where testing and
 *   live need the bound stream to be active; a broadcast is a video of its channel (same id), which
 *   search and the uploads list show once it has gone live;
 * - the ingest: a TCP listener; a connection's bytes make a stream active (the stream whose name
 *   appears in the first bytes, else the newest stream) and are counted; it turns inactive when the
 *   connection closes.
 * Errors are Google JSON errors; a test may set a route's own answer (answer()), e.g. an error page
 * that is not JSON. start() sets youtube.root.url to this server.
 */
package com.zalravo.wherelive.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class YouTubeStandIn {

	public static final String ROOT_URL_PROPERTY = "youtube.root.url";
	public static final String TOKEN_PREFIX = "standin-token:";

	/** A channel: one per account. */
	public static class StoredChannel {
		public String id;
		public String account;
		public String title;
		public boolean liveEnabled;
		public Instant publishedAt = Instant.now();

		public String uploadsPlaylistId() {
			return "UU" + id.substring(2);
		}
	}

	/** A video; a broadcast's video has the broadcast's id. Tests may change the fields. */
	public static class StoredVideo {
		public String id;
		public String channelId;
		public String title;
		public String description = "";
		public List<String> tags = new ArrayList<>();
		public String categoryId = "22";
		public String privacyStatus = "public";
		public Instant publishedAt = Instant.now();
		public long viewCount;
		public long likeCount;
		public long dislikeCount;
		public long durationSeconds;
		/** processed, or uploaded while YouTube still processes it */
		public String uploadStatus = "processed";
	}

	public static class StoredBroadcast {
		public String id;
		public String channelId;
		/** created, ready, testing, live, complete */
		public String lifeCycleStatus = "created";
		public String boundStreamId;
		public boolean monitorStream = true;
		public Instant scheduledStartTime;
		public Instant actualStartTime;
		public Instant actualEndTime;
		public String liveChatId;
	}

	public static class StoredStream {
		public String id;
		public String channelId;
		public String title;
		public String format;
		public String streamName;
		/** ready, active, inactive */
		public String streamStatus = "ready";
		public long bytesReceived;
	}

	/** One request as the server received it. */
	public static class Received {
		public final String method;
		/** Below youtube/v3/, e.g. "channels" or "liveBroadcasts/transition". */
		public final String path;
		public final Map<String, String> query;
		public final String account;
		public final String body;

		Received(String method, String path, Map<String, String> query, String account, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.account = account;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + query + " as " + account;
		}
	}

	private final Object lock = new Object();
	private final Map<String, StoredChannel> channels = new LinkedHashMap<>();
	private final Map<String, StoredVideo> videos = new LinkedHashMap<>();
	private final Map<String, StoredBroadcast> broadcasts = new LinkedHashMap<>();
	private final Map<String, StoredStream> streams = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> ratings = new LinkedHashMap<>();
	private final List<Received> received = new CopyOnWriteArrayList<>();
	private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private final Gson gson = new Gson();

	private HttpServer http;
	private ServerSocket ingest;

	// ---- starting and seeding (for tests and the launcher) ----

	public YouTubeStandIn start() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", this::handle);
		http.start();
		ingest = new ServerSocket(0, 50, loopback);
		Thread acceptor = new Thread(this::acceptIngest, "youtube-standin-ingest");
		acceptor.setDaemon(true);
		acceptor.start();
		System.setProperty(ROOT_URL_PROPERTY, getRootUrl());
		return this;
	}

	/** Stops listening; youtube.root.url keeps pointing here, so the app then meets a refused connection. */
	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		try {
			if (ingest != null) {
				ingest.close();
			}
		} catch (IOException ignored) {
		}
	}

	public String getRootUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public int getIngestPort() {
		return ingest.getLocalPort();
	}

	/** The account's channel, made if it has none yet. */
	public StoredChannel channel(String account) {
		synchronized (lock) {
			StoredChannel channel = channels.get(account);
			if (channel == null) {
				channel = new StoredChannel();
				channel.id = "UC" + randomId(22);
				channel.account = account;
				int at = account.indexOf('@');
				channel.title = at > 0 ? account.substring(0, at) : account;
				channels.put(account, channel);
			}
			return channel;
		}
	}

	/** Turns live streaming on for the account's channel, as the user's web verification would. */
	public void enableLive(String account) {
		channel(account).liveEnabled = true;
	}

	/** Adds a video uploaded by the account's channel and returns it (its fields may be changed). */
	public StoredVideo addVideo(String account, String title, String privacyStatus, String... tags) {
		synchronized (lock) {
			StoredVideo video = new StoredVideo();
			video.id = randomId(11);
			video.channelId = channel(account).id;
			video.title = title;
			video.privacyStatus = privacyStatus;
			video.tags.addAll(Arrays.asList(tags));
			videos.put(video.id, video);
			return video;
		}
	}

	public StoredVideo video(String id) {
		synchronized (lock) {
			return videos.get(id);
		}
	}

	public StoredBroadcast broadcast(String id) {
		synchronized (lock) {
			return broadcasts.get(id);
		}
	}

	public StoredStream stream(String id) {
		synchronized (lock) {
			return streams.get(id);
		}
	}

	public List<StoredBroadcast> broadcasts(String account) {
		synchronized (lock) {
			List<StoredBroadcast> list = new ArrayList<>();
			for (StoredBroadcast broadcast : broadcasts.values()) {
				if (broadcast.channelId.equals(channel(account).id)) {
					list.add(broadcast);
				}
			}
			return list;
		}
	}

	/** like, dislike or none. */
	public String rating(String account, String videoId) {
		synchronized (lock) {
			Map<String, String> byVideo = ratings.get(account);
			String rating = byVideo == null ? null : byVideo.get(videoId);
			return rating == null ? "none" : rating;
		}
	}

	public List<Received> received() {
		return new ArrayList<>(received);
	}

	/**
	 * From now on the requests on a route below youtube/v3/ (e.g. "channels") get this status and
	 * body: JSON when it starts with "{", else plain text, as a proxy's error page. A null body
	 * answers them as before.
	 */
	public void answer(String route, int code, String body) {
		if (body == null) {
			answers.remove(route);
		} else {
			answers.put(route, new Object[] {code, body});
		}
	}

	/** The requests received on a path below youtube/v3/, e.g. "channels". */
	public List<Received> received(String path) {
		List<Received> list = new ArrayList<>();
		for (Received request : received) {
			if (request.path.equals(path)) {
				list.add(request);
			}
		}
		return list;
	}

	// ---- HTTP ----

	private static class ApiError extends Exception {
		final int code;
		final String reason;

		ApiError(int code, String reason, String message) {
			super(message);
			this.code = code;
			this.reason = reason;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String body = readBody(exchange);
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// Only a bearer token that starts with TOKEN_PREFIX is read, and the account is
			// whatever text follows it. The real API checks an OAuth access token with Google, and
			// that token does not carry an account name.
			String account = auth != null && auth.startsWith("Bearer " + TOKEN_PREFIX)
					? auth.substring(("Bearer " + TOKEN_PREFIX).length()) : null;
			String method = exchange.getRequestMethod();
			if (!path.startsWith("/youtube/v3/")) {
				throw new ApiError(404, "notFound", "Not Found");
			}
			String route = path.substring("/youtube/v3/".length());
			Object[] answer = answers.get(route);
			received.add(new Received(method, route, query, account, body));
			if (answer != null) {
				send(exchange, (Integer) answer[0], (String) answer[1]);
				return;
			}
			// Every route here needs that bearer token. YouTube, unlike this stub, also answers
			// public reads such as search and videos.list for a request that carries only an API
			// key.
			if (account == null || account.isEmpty()) {
				throw new ApiError(401, "authError", "Invalid Credentials");
			}
			Object result;
			synchronized (lock) {
				// No quota is counted here, so YouTube's quotaExceeded and rate-limit 403 answers
				// never come back from this stub unless a test sets them with answer().
				result = route(method, route, query, body, channel(account), account);
			}
			if (result == null) {
				exchange.sendResponseHeaders(204, -1);
			} else {
				send(exchange, 200, gson.toJson(result));
			}
		} catch (ApiError e) {
			Map<String, Object> error = map("code", e.code, "message", e.getMessage(),
					"errors", list(map("domain", "youtube", "reason", e.reason, "message", e.getMessage())));
			send(exchange, e.code, gson.toJson(map("error", error)));
		} catch (RuntimeException e) {
			send(exchange, 400, gson.toJson(map("error", map("code", 400, "message", String.valueOf(e),
					"errors", list(map("domain", "global", "reason", "badRequest", "message", String.valueOf(e)))))));
		} finally {
			exchange.close();
		}
	}

	private Object route(String method, String route, Map<String, String> q, String body, StoredChannel me,
			String account) throws ApiError {
		switch (method + " " + route) {
		case "GET channels":
			List<Object> found = new ArrayList<>();
			for (StoredChannel channel : channels.values()) {
				// The caller's own channel is listed only with mine=true, so asking for it by id
				// alone leaves it out. YouTube returns any channel named in id, the caller's own
				// included.
				if (channel == me ? "true".equals(q.get("mine")) : ids(q).contains(channel.id)) {
					found.add(channelJson(channel, parts(q)));
				}
			}
			return listResponse("youtube#channelListResponse", found.toArray());
		case "GET search":
			return search(q);
		case "GET videos":
			return listVideos(q, me);
		case "GET videos/getRating":
			return getRating(q, account);
		case "POST videos/rate":
			rate(q, account);
			return null;
		case "PUT videos":
			return updateVideo(q, body, me);
		case "DELETE videos":
			deleteVideo(ownVideo(q.get("id"), me));
			return null;
		case "GET playlistItems":
			return playlistItems(q, me);
		case "POST liveBroadcasts":
			return insertBroadcast(q, body, me);
		case "POST liveBroadcasts/bind":
			return bind(q, me);
		case "GET liveBroadcasts":
			return listBroadcasts(q, me);
		case "POST liveBroadcasts/transition":
			return transition(q, me);
		case "POST liveStreams":
			return insertStream(q, body, me);
		case "GET liveStreams":
			return listStreams(q, me);
		default:
			throw new ApiError(404, "notFound", "No such method: " + method + " " + route);
		}
	}

	// ---- videos ----

	private Object search(Map<String, String> q) throws ApiError {
		List<String> terms = new ArrayList<>();
		for (String term : q.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("[\\s,]+")) {
			if (!term.isEmpty()) {
				terms.add(term);
			}
		}
		List<StoredVideo> found = new ArrayList<>();
		for (StoredVideo video : videos.values()) {
			if (!"public".equals(video.privacyStatus) || !isShown(video)
					|| (q.containsKey("channelId") && !q.get("channelId").equals(video.channelId))) {
				continue;
			}
			boolean all = true;
			for (String term : terms) {
				all &= matches(video, term);
			}
			if (all) {
				found.add(video);
			}
		}
		// Relevance order is taken as newest first here, while YouTube ranks relevance by its own
		// scoring. Only videos are ever returned, whereas YouTube search also gives channels and
		// playlists unless type=video is set.
		Comparator<StoredVideo> newest = Comparator.comparing((StoredVideo v) -> v.publishedAt).reversed();
		switch (q.getOrDefault("order", "relevance")) {
		case "rating":
			found.sort(Comparator.comparingLong((StoredVideo v) -> -v.likeCount).thenComparing(newest));
			break;
		case "viewCount":
			found.sort(Comparator.comparingLong((StoredVideo v) -> -v.viewCount).thenComparing(newest));
			break;
		case "title":
			found.sort(Comparator.comparing((StoredVideo v) -> v.title.toLowerCase(Locale.ROOT)));
			break;
		default: // date, relevance (all terms match every result), videoCount
			found.sort(newest);
		}
		List<Object> items = new ArrayList<>();
		Map<String, Object> response = page(q, found, items);
		for (Object o : pageOf(q, found)) {
			StoredVideo video = (StoredVideo) o;
			Map<String, Object> snippet = videoSnippet(video);
			snippet.remove("tags");
			snippet.remove("categoryId");
			items.add(map("kind", "youtube#searchResult", "id", map("kind", "youtube#video", "videoId", video.id),
					"snippet", snippet));
		}
		response.put("kind", "youtube#searchListResponse");
		return response;
	}

	private static boolean matches(StoredVideo video, String term) {
		if (video.title.toLowerCase(Locale.ROOT).contains(term)) {
			return true;
		}
		for (String tag : video.tags) {
			if (tag.toLowerCase(Locale.ROOT).contains(term)) {
				return true;
			}
		}
		return false;
	}

	private Object listVideos(Map<String, String> q, StoredChannel me) {
		Set<String> parts = parts(q);
		List<Object> items = new ArrayList<>();
		for (String id : ids(q)) {
			StoredVideo video = videos.get(id);
			if (video != null && (!"private".equals(video.privacyStatus) || video.channelId.equals(me.id))) {
				items.add(videoJson(video, parts));
			}
		}
		return listResponse("youtube#videoListResponse", items.toArray());
	}

	private Object getRating(Map<String, String> q, String account) {
		List<Object> items = new ArrayList<>();
		for (String id : ids(q)) {
			if (videos.containsKey(id)) {
				items.add(map("videoId", id, "rating", rating(account, id)));
			}
		}
		return map("kind", "youtube#videoGetRatingResponse", "items", items);
	}

	private void rate(Map<String, String> q, String account) throws ApiError {
		StoredVideo video = videos.get(q.get("id"));
		if (video == null) {
			throw new ApiError(404, "videoNotFound", "The video that you are trying to rate cannot be found.");
		}
		String rating = q.get("rating");
		if (!Arrays.asList("like", "dislike", "none").contains(rating)) {
			throw new ApiError(400, "invalidRating", "The request contained an unexpected value for the rating parameter.");
		}
		String old = rating(account, video.id);
		video.likeCount += ("like".equals(rating) ? 1 : 0) - ("like".equals(old) ? 1 : 0);
		video.dislikeCount += ("dislike".equals(rating) ? 1 : 0) - ("dislike".equals(old) ? 1 : 0);
		ratings.computeIfAbsent(account, a -> new LinkedHashMap<>()).put(video.id, rating);
	}

	private Object updateVideo(Map<String, String> q, String body, StoredChannel me) throws ApiError {
		JsonObject json = new JsonParser().parse(body).getAsJsonObject();
		StoredVideo video = ownVideo(string(json, "id"), me);
		Set<String> parts = parts(q);
		JsonObject snippet = json.getAsJsonObject("snippet");
		if (parts.contains("snippet") && snippet != null) {
			// A snippet without title or categoryId keeps the stored value here. YouTube requires
			// both fields on a videos.update with part=snippet and rejects the request without
			// them.
			video.title = snippet.has("title") ? string(snippet, "title") : video.title;
			video.description = snippet.has("description") ? string(snippet, "description") : video.description;
			video.categoryId = snippet.has("categoryId") ? string(snippet, "categoryId") : video.categoryId;
			video.tags.clear();
			if (snippet.has("tags")) {
				for (JsonElement tag : snippet.getAsJsonArray("tags")) {
					video.tags.add(tag.getAsString());
				}
			}
		}
		JsonObject status = json.getAsJsonObject("status");
		if (parts.contains("status") && status != null && status.has("privacyStatus")) {
			String privacy = string(status, "privacyStatus");
			if (!Arrays.asList("public", "unlisted", "private").contains(privacy)) {
				throw new ApiError(400, "invalidVideoMetadata", "Invalid privacy status: " + privacy);
			}
			video.privacyStatus = privacy;
		}
		return videoJson(video, parts);
	}

	private StoredVideo ownVideo(String id, StoredChannel me) throws ApiError {
		StoredVideo video = videos.get(id);
		if (video == null || ("private".equals(video.privacyStatus) && !video.channelId.equals(me.id))) {
			throw new ApiError(404, "videoNotFound", "The video cannot be found.");
		}
		if (!video.channelId.equals(me.id)) {
			throw new ApiError(403, "forbidden", "The video cannot be changed by this account.");
		}
		return video;
	}

	private void deleteVideo(StoredVideo video) {
		videos.remove(video.id);
		broadcasts.remove(video.id);
		for (Map<String, String> byVideo : ratings.values()) {
			byVideo.remove(video.id);
		}
	}

	private Object playlistItems(Map<String, String> q, StoredChannel me) throws ApiError {
		StoredChannel owner = null;
		for (StoredChannel channel : channels.values()) {
			if (channel.uploadsPlaylistId().equals(q.get("playlistId"))) {
				owner = channel;
			}
		}
		if (owner == null) {
			throw new ApiError(404, "playlistNotFound", "The playlist cannot be found.");
		}
		List<StoredVideo> uploads = new ArrayList<>();
		for (StoredVideo video : videos.values()) {
			if (video.channelId.equals(owner.id) && isShown(video)
					&& (owner == me || "public".equals(video.privacyStatus))) {
				uploads.add(video);
			}
		}
		uploads.sort(Comparator.comparing((StoredVideo v) -> v.publishedAt).reversed());
		Set<String> parts = parts(q);
		List<Object> items = new ArrayList<>();
		Map<String, Object> response = page(q, uploads, items);
		int position = offset(q);
		for (Object o : pageOf(q, uploads)) {
			StoredVideo video = (StoredVideo) o;
			Map<String, Object> snippet = videoSnippet(video);
			snippet.remove("tags");
			snippet.put("playlistId", q.get("playlistId"));
			snippet.put("position", position++);
			snippet.put("resourceId", map("kind", "youtube#video", "videoId", video.id));
			Map<String, Object> item = map("kind", "youtube#playlistItem", "id", "PI" + video.id,
					"snippet", snippet, "contentDetails", map("videoId", video.id, "videoPublishedAt", time(video.publishedAt)),
					"status", map("privacyStatus", video.privacyStatus));
			items.add(onlyParts(item, parts));
		}
		response.put("kind", "youtube#playlistItemListResponse");
		return response;
	}

	/** A broadcast's video shows in search and the uploads once it has gone live. */
	private boolean isShown(StoredVideo video) {
		StoredBroadcast broadcast = broadcasts.get(video.id);
		return broadcast == null || broadcast.actualStartTime != null;
	}

	private Map<String, Object> videoJson(StoredVideo video, Set<String> parts) {
		StoredBroadcast broadcast = broadcasts.get(video.id);
		long seconds = video.durationSeconds;
		if (broadcast != null && broadcast.actualStartTime != null) {
			Instant end = broadcast.actualEndTime != null ? broadcast.actualEndTime : Instant.now();
			seconds = Duration.between(broadcast.actualStartTime, end).getSeconds();
		}
		Map<String, Object> json = map("kind", "youtube#video", "id", video.id, "snippet", videoSnippet(video),
				"status", map("uploadStatus", video.uploadStatus, "privacyStatus", video.privacyStatus, "embeddable", true,
						"publicStatsViewable", true),
				"statistics", map("viewCount", String.valueOf(video.viewCount), "likeCount", String.valueOf(video.likeCount),
						"dislikeCount", String.valueOf(video.dislikeCount), "favoriteCount", "0", "commentCount", "0"),
				"contentDetails", map("duration", Duration.ofSeconds(seconds).toString(), "dimension", "2d",
						"definition", "hd", "caption", "false", "licensedContent", false));
		if (broadcast != null) {
			Map<String, Object> details = map("scheduledStartTime", time(broadcast.scheduledStartTime));
			putIf(details, "actualStartTime", time(broadcast.actualStartTime));
			putIf(details, "actualEndTime", time(broadcast.actualEndTime));
			if ("live".equals(broadcast.lifeCycleStatus)) {
				details.put("activeLiveChatId", broadcast.liveChatId);
			}
			json.put("liveStreamingDetails", details);
		}
		return onlyParts(json, parts);
	}

	private Map<String, Object> videoSnippet(StoredVideo video) {
		StoredBroadcast broadcast = broadcasts.get(video.id);
		String live = broadcast == null || "complete".equals(broadcast.lifeCycleStatus) ? "none"
				: "live".equals(broadcast.lifeCycleStatus) ? "live" : "upcoming";
		Map<String, Object> snippet = map("publishedAt", time(video.publishedAt), "channelId", video.channelId,
				"title", video.title, "description", video.description, "thumbnails", thumbnails("vi/" + video.id),
				"channelTitle", channelTitle(video.channelId), "categoryId", video.categoryId,
				"liveBroadcastContent", live);
		if (!video.tags.isEmpty()) {
			snippet.put("tags", new ArrayList<>(video.tags));
		}
		return snippet;
	}

	private String channelTitle(String channelId) {
		for (StoredChannel channel : channels.values()) {
			if (channel.id.equals(channelId)) {
				return channel.title;
			}
		}
		return null;
	}

	private Map<String, Object> channelJson(StoredChannel channel, Set<String> parts) {
		Map<String, Object> json = map("kind", "youtube#channel", "id", channel.id,
				"snippet", map("title", channel.title, "description", "", "publishedAt", time(channel.publishedAt),
						"thumbnails", thumbnails("ch/" + channel.id)),
				"contentDetails", map("relatedPlaylists", map("uploads", channel.uploadsPlaylistId())),
				"status", map("privacyStatus", "public", "isLinked", true, "longUploadsStatus", "allowed"));
		return onlyParts(json, parts);
	}

	/** Thumbnail URLs on this server (it has no images to give). */
	private Map<String, Object> thumbnails(String path) {
		String base = getRootUrl() + path + "/";
		return map("default", map("url", base + "default.jpg", "width", 120, "height", 90),
				"medium", map("url", base + "mqdefault.jpg", "width", 320, "height", 180),
				"high", map("url", base + "hqdefault.jpg", "width", 480, "height", 360));
	}

	// ---- live ----

	private void requireLive(StoredChannel me) throws ApiError {
		if (!me.liveEnabled) {
			throw new ApiError(403, "liveStreamingNotEnabled",
					"The user is not enabled for live streaming.");
		}
	}

	private Object insertBroadcast(Map<String, String> q, String body, StoredChannel me) throws ApiError {
		requireLive(me);
		JsonObject json = new JsonParser().parse(body).getAsJsonObject();
		JsonObject snippet = json.getAsJsonObject("snippet");
		if (snippet == null || !snippet.has("title") || !snippet.has("scheduledStartTime")) {
			throw new ApiError(400, "invalidValue", "A broadcast needs snippet.title and snippet.scheduledStartTime.");
		}
		StoredVideo video = new StoredVideo();
		video.id = randomId(11);
		video.channelId = me.id;
		video.title = string(snippet, "title");
		video.description = snippet.has("description") ? string(snippet, "description") : "";
		JsonObject status = json.getAsJsonObject("status");
		// A broadcast sent without status.privacyStatus is made private here, where YouTube
		// requires that field on liveBroadcasts.insert.
		video.privacyStatus = status != null && status.has("privacyStatus") ? string(status, "privacyStatus") : "private";
		videos.put(video.id, video);
		StoredBroadcast broadcast = new StoredBroadcast();
		broadcast.id = video.id;
		broadcast.channelId = me.id;
		broadcast.scheduledStartTime = OffsetDateTime.parse(string(snippet, "scheduledStartTime")).toInstant();
		broadcast.liveChatId = "LC" + randomId(20);
		JsonObject details = json.getAsJsonObject("contentDetails");
		JsonObject monitor = details == null ? null : details.getAsJsonObject("monitorStream");
		broadcast.monitorStream = monitor == null || !monitor.has("enableMonitorStream")
				|| monitor.get("enableMonitorStream").getAsBoolean();
		broadcasts.put(broadcast.id, broadcast);
		return broadcastJson(broadcast, parts(q));
	}

	private StoredBroadcast ownBroadcast(String id, StoredChannel me) throws ApiError {
		StoredBroadcast broadcast = broadcasts.get(id);
		if (broadcast == null || !broadcast.channelId.equals(me.id)) {
			throw new ApiError(404, "liveBroadcastNotFound", "Broadcast not found");
		}
		return broadcast;
	}

	private Object bind(Map<String, String> q, StoredChannel me) throws ApiError {
		requireLive(me);
		StoredBroadcast broadcast = ownBroadcast(q.get("id"), me);
		String streamId = q.get("streamId");
		if (streamId != null) {
			StoredStream stream = streams.get(streamId);
			if (stream == null || !stream.channelId.equals(me.id)) {
				throw new ApiError(404, "liveStreamNotFound", "Stream not found");
			}
		}
		if (!"created".equals(broadcast.lifeCycleStatus) && !"ready".equals(broadcast.lifeCycleStatus)) {
			throw new ApiError(403, "invalidTransition", "A broadcast can only be bound before it starts.");
		}
		broadcast.boundStreamId = streamId;
		broadcast.lifeCycleStatus = streamId == null ? "created" : "ready";
		return broadcastJson(broadcast, parts(q));
	}

	private Object listBroadcasts(Map<String, String> q, StoredChannel me) throws ApiError {
		requireLive(me);
		List<String> ids = ids(q);
		String wanted = q.get("broadcastStatus");
		List<Object> items = new ArrayList<>();
		for (StoredBroadcast broadcast : broadcasts.values()) {
			String state = broadcast.lifeCycleStatus;
			String group = "live".equals(state) ? "active" : "complete".equals(state) ? "completed" : "upcoming";
			if (broadcast.channelId.equals(me.id) && (ids.isEmpty() || ids.contains(broadcast.id))
					&& (wanted == null || "all".equals(wanted) || wanted.equals(group))) {
				items.add(broadcastJson(broadcast, parts(q)));
			}
		}
		return listResponse("youtube#liveBroadcastListResponse", items.toArray());
	}

	private Object transition(Map<String, String> q, StoredChannel me) throws ApiError {
		requireLive(me);
		StoredBroadcast broadcast = ownBroadcast(q.get("id"), me);
		String to = q.get("broadcastStatus");
		String from = broadcast.lifeCycleStatus;
		if (to != null && to.equals(from)) {
			throw new ApiError(403, "redundantTransition", "The broadcast is already " + to + ".");
		}
		boolean allowed;
		if ("testing".equals(to)) {
			allowed = "ready".equals(from) && broadcast.monitorStream;
		} else if ("live".equals(to)) {
			allowed = "testing".equals(from) || ("ready".equals(from) && !broadcast.monitorStream);
		} else if ("complete".equals(to)) {
			allowed = "testing".equals(from) || "live".equals(from);
		} else {
			throw new ApiError(400, "invalidValue", "Unknown broadcastStatus: " + to);
		}
		if (!allowed) {
			throw new ApiError(403, "invalidTransition", "The broadcast cannot go from " + from + " to " + to + ".");
		}
		if (!"complete".equals(to)) {
			StoredStream stream = streams.get(broadcast.boundStreamId);
			if (stream == null || !"active".equals(stream.streamStatus)) {
				throw new ApiError(403, "errorStreamInactive", "The bound stream is not active.");
			}
		}
		// The new status is set at once here. YouTube first reports testStarting or liveStarting
		// and reaches testing or live only later, so a client that polls for those middle states
		// never sees them here.
		broadcast.lifeCycleStatus = to;
		if ("live".equals(to)) {
			broadcast.actualStartTime = Instant.now();
		} else if ("complete".equals(to)) {
			broadcast.actualEndTime = Instant.now();
		}
		return broadcastJson(broadcast, parts(q));
	}

	private Map<String, Object> broadcastJson(StoredBroadcast broadcast, Set<String> parts) {
		StoredVideo video = videos.get(broadcast.id);
		Map<String, Object> snippet = map("publishedAt", time(video.publishedAt), "channelId", broadcast.channelId,
				"title", video.title, "description", video.description, "thumbnails", thumbnails("vi/" + video.id),
				"scheduledStartTime", time(broadcast.scheduledStartTime), "isDefaultBroadcast", false);
		putIf(snippet, "actualStartTime", time(broadcast.actualStartTime));
		putIf(snippet, "actualEndTime", time(broadcast.actualEndTime));
		if (!"complete".equals(broadcast.lifeCycleStatus)) {
			snippet.put("liveChatId", broadcast.liveChatId);
		}
		String recording = "live".equals(broadcast.lifeCycleStatus) ? "recording"
				: "complete".equals(broadcast.lifeCycleStatus) ? "recorded" : "notRecording";
		Map<String, Object> details = map("monitorStream", map("enableMonitorStream", broadcast.monitorStream),
				"enableDvr", true, "recordFromStart", true);
		putIf(details, "boundStreamId", broadcast.boundStreamId);
		Map<String, Object> json = map("kind", "youtube#liveBroadcast", "id", broadcast.id, "snippet", snippet,
				"status", map("lifeCycleStatus", broadcast.lifeCycleStatus, "privacyStatus", video.privacyStatus,
						"recordingStatus", recording),
				"contentDetails", details);
		return onlyParts(json, parts);
	}

	private Object insertStream(Map<String, String> q, String body, StoredChannel me) throws ApiError {
		requireLive(me);
		JsonObject json = new JsonParser().parse(body).getAsJsonObject();
		JsonObject snippet = json.getAsJsonObject("snippet");
		JsonObject cdn = json.getAsJsonObject("cdn");
		if (snippet == null || !snippet.has("title") || cdn == null) {
			throw new ApiError(400, "invalidValue", "A stream needs snippet.title and cdn.");
		}
		StoredStream stream = new StoredStream();
		stream.id = me.id.substring(2) + randomId(16);
		stream.channelId = me.id;
		stream.title = string(snippet, "title");
		stream.format = cdn.has("format") ? string(cdn, "format") : null;
		stream.streamName = randomName() + "-" + randomName() + "-" + randomName() + "-" + randomName();
		streams.put(stream.id, stream);
		return streamJson(stream, parts(q));
	}

	private Object listStreams(Map<String, String> q, StoredChannel me) throws ApiError {
		requireLive(me);
		List<String> ids = ids(q);
		List<Object> items = new ArrayList<>();
		for (StoredStream stream : streams.values()) {
			if (stream.channelId.equals(me.id) && (ids.isEmpty() || ids.contains(stream.id))) {
				items.add(streamJson(stream, parts(q)));
			}
		}
		return listResponse("youtube#liveStreamListResponse", items.toArray());
	}

	private Map<String, Object> streamJson(StoredStream stream, Set<String> parts) {
		String address = "rtmp://127.0.0.1:" + getIngestPort() + "/live2";
		Map<String, Object> cdn = map("ingestionType", "rtmp", "ingestionInfo", map("streamName", stream.streamName,
				"ingestionAddress", address, "backupIngestionAddress", address + "?backup=1"));
		putIf(cdn, "format", stream.format);
		Map<String, Object> json = map("kind", "youtube#liveStream", "id", stream.id,
				"snippet", map("channelId", stream.channelId, "title", stream.title), "cdn", cdn,
				"status", map("streamStatus", stream.streamStatus));
		return onlyParts(json, parts);
	}

	// ---- ingest ----

	private void acceptIngest() {
		while (!ingest.isClosed()) {
			try {
				final Socket socket = ingest.accept();
				Thread reader = new Thread(() -> readIngest(socket), "youtube-standin-ingest-connection");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * The connection is only read, never written to. No RTMP handshake or command reply is sent as
	 * YouTube's ingest servers send them, so a client that waits for the server's handshake gets
	 * none. The first bytes of such a client carry no stream name, so the newest stream is picked
	 * for it.
	 */
	private void readIngest(Socket socket) {
		StoredStream stream = null;
		try (Socket s = socket; InputStream in = s.getInputStream()) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				synchronized (lock) {
					if (stream == null) {
						stream = streamFor(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
						if (stream == null) {
							return;
						}
					}
					stream.streamStatus = "active";
					stream.bytesReceived += n;
				}
			}
		} catch (IOException ignored) {
		} finally {
			synchronized (lock) {
				if (stream != null) {
					stream.streamStatus = "inactive";
				}
			}
		}
	}

	/** The stream whose name is in the first bytes, else the newest stream. */
	private StoredStream streamFor(String firstBytes) {
		StoredStream newest = null;
		for (StoredStream stream : streams.values()) {
			if (firstBytes.contains(stream.streamName)) {
				return stream;
			}
			newest = stream;
		}
		return newest;
	}

	// ---- helpers ----

	private String randomId(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < length; i++) {
			id.append(chars.charAt(random.nextInt(chars.length())));
		}
		return id.toString();
	}

	private String randomName() {
		return Integer.toString(36 * 36 * 36 + random.nextInt(35 * 36 * 36 * 36), 36);
	}

	private static String time(Instant instant) {
		return instant == null ? null : instant.truncatedTo(ChronoUnit.MILLIS).toString();
	}

	private static Set<String> parts(Map<String, String> q) {
		return new HashSet<>(Arrays.asList(q.getOrDefault("part", "").split("\\s*,\\s*")));
	}

	private static List<String> ids(Map<String, String> q) {
		List<String> ids = new ArrayList<>();
		for (String id : q.getOrDefault("id", "").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static Map<String, Object> onlyParts(Map<String, Object> json, Set<String> parts) {
		json.keySet().removeIf(key -> !key.equals("kind") && !key.equals("id") && !parts.contains(key));
		return json;
	}

	private static int offset(Map<String, String> q) throws ApiError {
		String token = q.get("pageToken");
		if (token == null || token.isEmpty()) {
			return 0;
		}
		byte[] bytes;
		try {
			bytes = Base64.getUrlDecoder().decode(token);
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length < 2 || bytes[0] != 0x08) {
			throw new ApiError(400, "invalidPageToken", "The request specifies an invalid page token.");
		}
		int offset = 0;
		for (int i = 1, shift = 0; i < bytes.length; i++, shift += 7) {
			offset |= (bytes[i] & 0x7f) << shift;
			if ((bytes[i] & 0x80) == 0) {
				break;
			}
		}
		return offset;
	}

	/** A page token as YouTube writes them: field 1 = the offset (a varint), field 2 = 0. */
	private static String pageToken(int offset) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(0x08);
		for (int rest = offset; ; rest >>>= 7) {
			if (rest < 0x80) {
				bytes.write(rest);
				break;
			}
			bytes.write((rest & 0x7f) | 0x80);
		}
		bytes.write(0x10);
		bytes.write(0x00);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
	}

	private static int pageSize(Map<String, String> q) {
		return Math.min(50, Math.max(0, Integer.parseInt(q.getOrDefault("maxResults", "5"))));
	}

	private static List<?> pageOf(Map<String, String> q, List<?> all) throws ApiError {
		int from = Math.min(offset(q), all.size());
		return all.subList(from, Math.min(all.size(), from + pageSize(q)));
	}

	/** The response head of one page of a list: paging fields, and the items list to fill. */
	private static Map<String, Object> page(Map<String, String> q, List<?> all, List<Object> items) throws ApiError {
		Map<String, Object> response = map("pageInfo", map("totalResults", all.size(), "resultsPerPage", pageSize(q)));
		int next = offset(q) + pageSize(q);
		if (next < all.size()) {
			response.put("nextPageToken", pageToken(next));
		}
		if (offset(q) > 0) {
			response.put("prevPageToken", pageToken(Math.max(0, offset(q) - pageSize(q))));
		}
		response.put("items", items);
		return response;
	}

	private static Map<String, Object> listResponse(String kind, Object... items) {
		return map("kind", kind, "pageInfo", map("totalResults", items.length, "resultsPerPage", items.length),
				"items", Arrays.asList(items));
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		// Objects built here never carry an etag field, which YouTube puts on every resource and
		// list response.
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			putIf(map, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static void putIf(Map<String, Object> map, String key, Object value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	private static List<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static String string(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (json.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
