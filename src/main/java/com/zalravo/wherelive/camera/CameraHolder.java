package com.zalravo.wherelive.camera;

import android.hardware.Camera;

import com.zalravo.wherelive.common.YWMLog;

/**
 * Keeps the device's camera list and the camera the app has open. The callers release the
 * Camera object themselves and then call releaseCamera, which only forgets it.
 */
@SuppressWarnings("deprecation")
public class CameraHolder {
    private final YWMLog logger = new YWMLog(CameraHolder.class);

    private static CameraHolder sHolder;

    private final int mNumberOfCameras;
    private final Camera.CameraInfo[] mInfo;
    private int mBackCameraId = -1;
    private int mFrontCameraId = -1;

    private Camera mCameraDevice;
    private int mCameraId = -1;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
        mNumberOfCameras = Camera.getNumberOfCameras();
        mInfo = new Camera.CameraInfo[mNumberOfCameras];
        for (int i = 0; i < mNumberOfCameras; i++) {
            mInfo[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, mInfo[i]);
            if (mBackCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
            }
            if (mFrontCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
            }
        }
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    public Camera.CameraInfo[] getCameraInfo() {
        return mInfo;
    }

    public int getBackCameraId() {
        return mBackCameraId;
    }

    public int getFrontCameraId() {
        return mFrontCameraId;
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
