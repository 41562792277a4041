/*
 * Runs only the upload test. Each start spawns a thread that POSTs random bytes in 64 KiB chunks
 * over HttpURLConnection and reports progress to every listener once per reportInterval ms. It
 * ends with onUploadFinished, onUploadError or onInterruption. maxDuration also serves as the
 * connect and read timeout in milliseconds.
 */
package fr.bmartel.speedtest;

import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for jspeedtest 1.2x's SpeedTestSocket (the served 1.30+ changed this API), with the
 * upload test only: an HTTP POST of the given number of random bytes, timed from the first byte
 * sent to the server's answer, on a thread of its own. The rate is reported in bits per second.
 * A test that outlasts its maximum duration, or is stopped, ends with onInterruption.
 */
public class SpeedTestSocket {

    private static final int CHUNK_SIZE = 64 * 1024;

    private final List<ISpeedTestListener> listeners = new CopyOnWriteArrayList<ISpeedTestListener>();

    private volatile HttpURLConnection connection;
    private volatile boolean running;
    private volatile boolean stopped;

    public void addSpeedTestListener(ISpeedTestListener listener) {
        listeners.add(listener);
    }

    /**
     * Stops a running test; after a test has ended it does nothing.
     */
    public void forceStopTask() {
        if (running) {
            stopped = true;
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }
    }

    public void startFixedUpload(final String hostname, final int port, final String uri, final int fileSizeOctet,
                                 final int maxDuration, final int reportInterval) {
        running = true;
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(hostname, port, uri, fileSizeOctet, maxDuration, reportInterval);
            }
        }, "SpeedTestSocket-upload").start();
    }

    private void upload(String hostname, int port, String uri, int fileSize, int maxDuration, int reportInterval) {
        byte[] chunk = new byte[CHUNK_SIZE];
        new Random().nextBytes(chunk);
        long sent = 0;
        long start = System.nanoTime();
        try {
            connection = (HttpURLConnection) new URL("http", hostname, port, uri).openConnection();
            connection.setConnectTimeout(maxDuration);
            connection.setReadTimeout(maxDuration);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(fileSize);

            OutputStream out = connection.getOutputStream();
            start = System.nanoTime();
            long lastReport = start;
            while (sent < fileSize) {
                int length = (int) Math.min(CHUNK_SIZE, fileSize - sent);
                out.write(chunk, 0, length);
                sent += length;
                long now = System.nanoTime();
                if ((now - start) / 1000000 > maxDuration) {
                    throw new IOException("Maximum duration reached");
                }
                if ((now - lastReport) / 1000000 >= reportInterval) {
                    lastReport = now;
                    SpeedTestReport report = report(sent, fileSize, now - start);
                    for (ISpeedTestListener listener : listeners) {
                        listener.onUploadProgress(report.getProgressPercent(), report);
                    }
                }
            }
            out.close();
            int code = connection.getResponseCode();
            long elapsed = System.nanoTime() - start;
            running = false;
            if (code / 100 != 2) {
                for (ISpeedTestListener listener : listeners) {
                    listener.onUploadError(SpeedTestError.INVALID_HTTP_RESPONSE, "HTTP " + code);
                }
                return;
            }
            SpeedTestReport report = report(sent, fileSize, elapsed);
            for (ISpeedTestListener listener : listeners) {
                listener.onUploadFinished(report);
            }
        } catch (IOException e) {
            boolean interrupted = stopped || (System.nanoTime() - start) / 1000000 > maxDuration;
            running = false;
            for (ISpeedTestListener listener : listeners) {
                if (interrupted) {
                    listener.onInterruption();
                } else {
                    listener.onUploadError(sent == 0 ? SpeedTestError.CONNECTION_ERROR : SpeedTestError.SOCKET_ERROR,
                            e.getMessage());
                }
            }
        } finally {
            running = false;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static SpeedTestReport report(long sent, long total, long elapsedNanos) {
        BigDecimal rate = BigDecimal.ZERO;
        if (elapsedNanos > 0) {
            rate = new BigDecimal(sent * 8).multiply(new BigDecimal(1000000000L))
                    .divide(new BigDecimal(elapsedNanos), 4, RoundingMode.HALF_EVEN);
        }
        return new SpeedTestReport(sent * 100f / total, sent, total, rate);
    }
}
