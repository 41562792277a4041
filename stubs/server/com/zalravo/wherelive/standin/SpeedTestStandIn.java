/*
 * Stand-in for the public speed-test host that NSpeedChecker uploads to (an outside server that
 * cannot be had here): it takes HTTP POST uploads, reads them at the link rate it is given (as fast
 * as it can by default), answers 200 once the whole body is in, and keeps each upload's size. start()
 * sets speedtest.host and speedtest.port to this server.
 */
package com.zalravo.wherelive.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeedTestStandIn {

	private HttpServer server;
	private volatile long rateKbps;
	public final List<Long> uploads = Collections.synchronizedList(new ArrayList<Long>());

	/** Starts on a free loopback port and points the app at it. */
	public SpeedTestStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("speedtest.host", "127.0.0.1");
		System.setProperty("speedtest.port", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The link rate uploads are read at, in kbps; 0 reads as fast as it can. */
	public void setRateKbps(long rateKbps) {
		this.rateKbps = rateKbps;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			long received = 0;
			long start = System.nanoTime();
			byte[] buffer = new byte[8192];
			int n;
			try (InputStream in = exchange.getRequestBody()) {
				while ((n = in.read(buffer)) > 0) {
					received += n;
					long rate = rateKbps;
					if (rate > 0) {
						long due = received * 8 * 1000000L / rate - (System.nanoTime() - start);
						if (due > 0) {
							Thread.sleep(due / 1000000, (int) (due % 1000000));
						}
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			uploads.add(received);
			exchange.sendResponseHeaders(200, -1);
		} finally {
			exchange.close();
		}
	}
}
