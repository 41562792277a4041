/*
 * Sends one HTTP POST with HttpURLConnection and reads the whole answer into a UTF-8 string. The
 * HTTP status and that text are returned together, and any IOException is logged and rethrown as
 * YWMException. isConnected separately reports whether the active network is connected, and is
 * false when there is no ConnectivityManager or no active network.
 */
package com.zalravo.wherelive.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.exception.YWMException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP POST to the backend, and the device's connectivity.
 */
public class Connection {

	private final YWMLog logger = new YWMLog(Connection.class);

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Posts the body and returns the HTTP status and the answer's text. */
	public Object[] post(String url, String contentType, String body, int timeoutSec) throws YWMException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The timeout is given in seconds; for example, 30 becomes 30000 ms for both
			// connecting and reading.
			conn.setConnectTimeout(timeoutSec * 1000);
			conn.setReadTimeout(timeoutSec * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which can be null, so the
			// body is then an empty string.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(b)) > 0; ) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			// Element 0 is an autoboxed Integer status and element 1 the body; ServiceManager
			// casts them in that order.
			return new Object[] { status, buf.toString("UTF-8") };
		} catch (IOException e) {
			logger.e("post " + url, e);
			throw new YWMException(e.getMessage(), e);
		} finally {
			if (conn != null) {
				// Runs on success and on failure, so the connection is always released.
				conn.disconnect();
			}
		}
	}
}
