/*
 * Stand-in for the app's own backend server (not part of this project): it answers the actions that
 * net.ServiceManager posts to {wherelive.server.url}/airtube/{action} and keeps what it is sent in memory.
 */
package com.zalravo.wherelive.standin;

import com.google.gson.Gson;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackendStandIn {

	private HttpServer server;
	private JsonObject publishedVersion;
	public final List<String> blackList = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> youtubeLogs = Collections.synchronizedList(new ArrayList<String>());

	/** Starts on a free loopback port and points the app at it. */
	public BackendStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/airtube/", this::handle);
		server.start();
		System.setProperty("wherelive.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The version the next addLog answers publishes; by default the one the device reports. */
	public void publishVersion(int versionCode, String versionName, boolean forced, int targetVersion) {
		JsonObject v = new JsonObject();
		v.addProperty("appVersionCode", versionCode);
		v.addProperty("appVersionName", versionName);
		v.addProperty("forceYn", forced ? "Y" : "N");
		v.addProperty("targetVersion", targetVersion);
		publishedVersion = v;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/airtube/".length());
		String body = read(exchange.getRequestBody());
		String answer;
		int status = 200;
		switch (action) {
		case "addLog": {
			logs.add(body);
			JsonObject log = new JsonParser().parse(body).getAsJsonObject();
			JsonObject version = publishedVersion;
			if (version == null) {
				version = new JsonObject();
				version.addProperty("appVersionCode", log.get("versionCode").getAsInt());
				version.add("appVersionName", log.get("versionName"));
				version.addProperty("forceYn", "N");
				version.addProperty("targetVersion", 0);
			}
			JsonObject auth = new JsonObject();
			auth.addProperty("isProVersion", false);
			auth.addProperty("parentId", false);
			auth.add("versionVo", version);
			answer = auth.toString();
			break;
		}
		case "getVideoBlackList":
			answer = new Gson().toJson(new ArrayList<String>(blackList));
			break;
		case "addBlackList": {
			JsonObject request = new JsonParser().parse(body).getAsJsonObject();
			blackList.add(request.get("videoId").getAsString());
			answer = "{}";
			break;
		}
		case "addytubeLog":
			youtubeLogs.add(body);
			answer = "{}";
			break;
		default:
			status = 404;
			answer = "{\"error\":\"unknown action " + action + "\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}
}
