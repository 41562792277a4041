package com.zalravo.wherelive.camera;

/**
 * Thrown when the camera cannot be opened, for example because another application holds it.
 */
public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable t) {
        super(t);
    }
}
