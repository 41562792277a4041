package com.zalravo.wherelive.camera;

/**
 * Thrown when the device policy disables the camera.
 */
public class CameraDisabledException extends Exception {

    public CameraDisabledException() {
        super("camera disabled by the device policy");
    }
}
