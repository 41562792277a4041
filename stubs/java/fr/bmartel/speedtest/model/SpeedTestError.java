package fr.bmartel.speedtest.model;

/**
 * Replacement for jspeedtest 1.2x's error kinds (the served 1.30+ changed this API).
 */
public enum SpeedTestError {
    CONNECTION_ERROR,
    SOCKET_ERROR,
    INVALID_HTTP_RESPONSE
}
