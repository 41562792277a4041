/*
 * Measures upload bandwidth with the JSpeedTest library and exposes the result in kilobits per
 * second. test() resets the shared state, registers a listener on the one SpeedTestSocket made in
 * the constructor, and starts a fixed-duration upload, then returns at once. The library's thread
 * later sets calcKbps and isCompleted from the listener callbacks. Callers are expected to poll
 * isCompleted() until it turns true and then read getCalcKbps(), where 0 means the test failed or
 * was interrupted.
 */
package com.zalravo.wherelive.video.youtube.util;

import com.zalravo.wherelive.common.YWMLog;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NSpeedChecker {

    private final YWMLog logger = new YWMLog(NSpeedChecker.class);
    /**
     * Host and port can be overridden with the speedtest.host and speedtest.port system
     * properties; otherwise the defaults shown are used.
     */
    private final String SPEED_TEST_SERVER_HOST = System.getProperty("speedtest.host", "2.testdebit.info");
    private final String SPEED_TEST_SERVER_URI_UL = "/";
    private final int SPEED_TEST_SERVER_PORT = Integer.getInteger("speedtest.port", 80);
    private final int FILE_SIZE = 1000000;

    private final int REPORT_INTERVAL = 1000;
    private final int SPEED_TEST_DURATION = 20000;

    private final int DEFAULT_SCALE = 4;
    private final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_EVEN;

    /**
     * Divisor that turns the library's bit-per-second rate into kilobits per second.
     */
    private final BigDecimal VALUE_PER_SECONDS = new BigDecimal(1000);
    private final BigDecimal MEGA_VALUE_PER_SECONDS = new BigDecimal(1000000);

    // Set by the speed test's thread and polled by the caller's.
    private volatile long calcKbps;
    private volatile boolean isCompleted = false;
    private SpeedTestSocket speedTestSocket;

    public NSpeedChecker() {
        speedTestSocket = new SpeedTestSocket();
    }

    public void test() {
        // Both values are reset before the upload starts, so a poller cannot see a previous run's
        // completion.
        this.calcKbps = 0;

        this.isCompleted = false;

        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

            @Override
            public void onDownloadFinished(SpeedTestReport report) {
                // Only an upload is started in test(), so the download callbacks just stop the
                // task and never set isCompleted.
                speedTestSocket.forceStopTask();

            }

            @Override
            public void onDownloadError(SpeedTestError speedTestError, String errorMessage) {
                speedTestSocket.forceStopTask();
                logger.e(errorMessage);


            }

            @Override
            public void onUploadFinished(SpeedTestReport report) {
                speedTestSocket.forceStopTask();

                // Worked example: a rate of 2,500,000 bit/s divided by 1000 at scale 4 gives
                // 2500.0000, and intValue() truncates it to 2500 kbps.
                calcKbps = report.getTransferRateBit().divide(VALUE_PER_SECONDS, DEFAULT_SCALE, DEFAULT_ROUNDING_MODE).intValue();
                logger.e("calcKbps : " + calcKbps);
                isCompleted = true;
            }

            @Override
            public void onUploadError(SpeedTestError speedTestError, String errorMessage) {
                speedTestSocket.forceStopTask();
                logger.e(errorMessage);

                // On failure the result is forced to 0 and completion is still signalled, so a
                // polling caller stops waiting.
                calcKbps = 0;
                isCompleted = true;
            }

            @Override
            public void onDownloadProgress(float percent, SpeedTestReport downloadReport) {

            }

            @Override
            public void onUploadProgress(float percent, SpeedTestReport uploadReport) {
                LogUtils.logSpeedTestReport(uploadReport);
            }

            @Override
            public void onInterruption() {
                calcKbps = 0;
                isCompleted = true;
            }
        });

        // The upload sends a 1,000,000-byte payload, runs for at most 20,000 ms and reports
        // progress every 1,000 ms.
        speedTestSocket.startFixedUpload(SPEED_TEST_SERVER_HOST,
                SPEED_TEST_SERVER_PORT,
                SPEED_TEST_SERVER_URI_UL,
                FILE_SIZE,
                SPEED_TEST_DURATION,
                REPORT_INTERVAL);

    }

    public long getCalcKbps() {
        return calcKbps;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Lets the caller reset or force the flag, for example to stop its polling loop.
     */
    public void setCompleted(boolean completed) {
        this.isCompleted = completed;
    }
}
