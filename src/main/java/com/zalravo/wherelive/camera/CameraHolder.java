package com.zalravo.wherelive.camera;

import android.hardware.Camera;

import com.zalravo.wherelive.common.YWMLog;

/**
 * Answers for the device's cameras and keeps the camera the app has open. The callers release the
 * Camera object themselves and then call releaseCamera, which only forgets it.
 */
@SuppressWarnings("deprecation")
public class CameraHolder {
    private final YWMLog logger = new YWMLog(CameraHolder.class);

    private static CameraHolder sHolder;

    private Camera mCameraDevice;
    private int mCameraId = -1;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera.CameraInfo[] getCameraInfo() {
        Camera.CameraInfo[] info = new Camera.CameraInfo[getNumberOfCameras()];
        for (int i = 0; i < info.length; i++) {
            info[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info[i]);
        }
        return info;
    }

    public int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** The first camera facing that way, or -1. */
    private int findCamera(int facing) {
        Camera.CameraInfo[] info = getCameraInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Id of the camera opened last.
     */
    public synchronized int getCameraId() {
        return mCameraId;
    }

    public synchronized Camera open(int cameraId) throws CameraHardwareException {
        try {
            mCameraDevice = Camera.open(cameraId);
            mCameraId = cameraId;
        } catch (RuntimeException e) {
            logger.e("fail to connect Camera " + cameraId, e);
            throw new CameraHardwareException(e);
        }
        return mCameraDevice;
    }

    public synchronized void releaseCamera() {
        mCameraDevice = null;
    }
}
