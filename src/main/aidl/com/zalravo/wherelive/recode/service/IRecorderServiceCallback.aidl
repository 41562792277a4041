// Calls from the recorder service back to the bound Recorder activity.
package com.zalravo.wherelive.recode.service;

interface IRecorderServiceCallback {
    boolean isAlive();
    boolean isFinishing();
    void requestLogin(boolean success);
    void logout();
    void killAll(boolean exit);
    void onRecordingStarted();
    void onCameraOpened();
    void onCameraClosed();
    void onCameraOpenError();
    void onRecordingStoped();
    void onPreviewSuccess();
    void onSurfaceCreated();
    void onFullScreenModeChanged();
    void sendGplusMessage(String message, String hashTag);
    boolean isUserLeaveHint();
    boolean requestPublishPermission();
    boolean isPublishPermission();
    void forceBackgroundRecording();
    void onScreenOrientationLockChanged(boolean locked);
}
