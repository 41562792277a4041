/*
 * Writes one debug line per speed-test report with percent done, bytes so far over total bytes,
 * and the transfer rate in bits per second.
 */
package com.zalravo.wherelive.video.youtube.util;

import com.zalravo.wherelive.common.YWMLog;

import fr.bmartel.speedtest.SpeedTestReport;

/**
 * Logs the progress of a speed test.
 */
public class LogUtils {

    private static final YWMLog logger = new YWMLog(LogUtils.class);

    public static void logSpeedTestReport(SpeedTestReport report) {
        logger.d(String.format("progress : %.1f%% (%d/%d bytes), rate : %s bps", report.getProgressPercent(),
                report.getTemporaryPacketSize(), report.getTotalPacketSize(), report.getTransferRateBit()));
    }
}
