package fr.bmartel.speedtest.inter;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.model.SpeedTestError;

/**
 * Replacement for jspeedtest 1.2x's listener (the served 1.30+ changed this API): the outcome and
 * progress of a speed test.
 */
public interface ISpeedTestListener {
    void onDownloadFinished(SpeedTestReport report);

    void onDownloadProgress(float percent, SpeedTestReport report);

    void onDownloadError(SpeedTestError speedTestError, String errorMessage);

    void onUploadFinished(SpeedTestReport report);

    void onUploadError(SpeedTestError speedTestError, String errorMessage);

    void onUploadProgress(float percent, SpeedTestReport report);

    void onInterruption();
}
