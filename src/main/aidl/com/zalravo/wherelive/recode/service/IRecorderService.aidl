// Calls from the Recorder activity to the recorder service it binds.
package com.zalravo.wherelive.recode.service;

import com.zalravo.wherelive.vo.RecorderStatus;
import com.zalravo.wherelive.recode.service.IRecorderServiceCallback;

interface IRecorderService {
    boolean forceStartRecording(in RecorderStatus recorderStatus);
    void registerCallback(IRecorderServiceCallback cb);
    void unregisterCallback(IRecorderServiceCallback cb);
    void onResume();
    void onPause();
    boolean prepareRecording(boolean isPaidBackgroundRecording);
    void onBackPressed();
    void onStop();
    void onStart();
    boolean isAvailableFinishFromService();
    void onUserLeaveHint();
    void onFullScreenChanged();
    void onOrientationChanged();
    boolean isVideoRecording();
    boolean isOrientationLock();
    void onCameraOrientationChanged(int cameraRotationDegree);
}
