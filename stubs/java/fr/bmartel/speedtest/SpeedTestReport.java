package fr.bmartel.speedtest;

import java.math.BigDecimal;

/**
 * Replacement for jspeedtest 1.2x's report (the served 1.30+ changed this API): how far a transfer
 * got and its rate so far.
 */
public class SpeedTestReport {

    private final float progressPercent;
    private final long temporaryPacketSize;
    private final long totalPacketSize;
    private final BigDecimal transferRateBit;

    SpeedTestReport(float progressPercent, long temporaryPacketSize, long totalPacketSize, BigDecimal transferRateBit) {
        this.progressPercent = progressPercent;
        this.temporaryPacketSize = temporaryPacketSize;
        this.totalPacketSize = totalPacketSize;
        this.transferRateBit = transferRateBit;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    /** Bytes transferred so far. */
    public long getTemporaryPacketSize() {
        return temporaryPacketSize;
    }

    /** Bytes the transfer is to move in all. */
    public long getTotalPacketSize() {
        return totalPacketSize;
    }

    /** Bits per second. */
    public BigDecimal getTransferRateBit() {
        return transferRateBit;
    }
}
