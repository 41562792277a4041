/*
 * Shows a live camera preview on a SurfaceView, opening the first back-facing camera or, if there
 * is none, the first front-facing one. Surface callbacks drive the lifecycle: creation starts the
 * preview, a format or size change releases and reopens the camera, and destruction releases it.
 * The camera, the previewing flag and the last applied display orientation are shared by the
 * synchronized methods, so opening, releasing and rotating are serialized on the view. A listener
 * hears when the camera is opened and released, and open failures go to Util, which shows an error
 * and finishes the host activity.
 */
package com.zalravo.wherelive.video.youtube.sign;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.CameraDisabledException;
import com.zalravo.wherelive.camera.CameraHardwareException;
import com.zalravo.wherelive.camera.CameraHolder;
import com.zalravo.wherelive.camera.Util;
import com.zalravo.wherelive.common.YWMLog;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final YWMLog logger = new YWMLog(CameraPreview.class);
	
	private SurfaceHolder mHolder;
	private Camera mCamera;
	/**
	 * Index chosen by createCamera; getOrientation reads it, so it must be set before any
	 * orientation work, and it stays -1 when no camera was found.
	 */
	private int mCameraId;
	
	private boolean isPreviewing = false;
	/**
	 * Degrees last passed to setDisplayOrientation; -1 until orientationChanged succeeds for the
	 * first time.
	 */
	private int currentOrientation = -1;
	private Activity activity;
	
	private CameraPreviewListener cameraPreviewListener;

	public CameraPreview(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity)context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // deprecated setting
	}

	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	/**
	 * Does nothing when the surface is missing or a preview is already running. The flag is set
	 * only after the native preview starts, and any failure on the way is logged rather than
	 * thrown.
	 */
	public synchronized void startPreview() {
		if(mHolder.getSurface() != null){
			if(! isPreviewing) {
				createCamera();
				if(mCamera != null) {
					try {	
						mCamera.setPreviewDisplay(mHolder);
						// The display orientation is applied before the preview starts, so the
						// first frames are already rotated.
						orientationChanged();
						mCamera.startPreview();
						isPreviewing = true;
						if(cameraPreviewListener != null) {
							cameraPreviewListener.onCameraOpened();
						}
					} catch (Exception e) {
	                    Log.d("View", "Error starting camera preview: " + e.getMessage());
					}
	            }
			}
		}
	}

	/**
	 * releaseCamera clears the previewing flag through stopPreview, so the guard in startPreview
	 * does not skip the reopen.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Reopen the camera so the preview picks up the new surface and rotation.
		releaseCamera();
		startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
	
	/**
	 * Does nothing when no camera is held, so surfaceChanged followed by surfaceDestroyed fires
	 * onCameraReleased only once for each opened camera. The flag is cleared before release, and
	 * CameraHolder is told after it.
	 */
	public synchronized void releaseCamera(){
		if(mCamera != null) {
			stopPreview();
			mCamera.release(); // release the camera for other applications
			mCamera = null;
			CameraHolder.instance().releaseCamera();
			
			if(cameraPreviewListener != null) {
				cameraPreviewListener.onCameraReleased();
			}
		}
	}
	
	/**
	 * Returns the index of the first front-facing camera, or -1 when there is none.
	 */
	private int findFrontFacingCamera() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	private int findBackFacingCamera() {
		int cameraId = -1;
		//Search for the back facing camera
		//get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		//for every camera check
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}
	
	/**
	 * A back camera is preferred. When neither facing is found, mCameraId ends at -1 and mCamera
	 * keeps its previous value.
	 */
	public void createCamera() {
		mCameraId = findBackFacingCamera();
		if(mCameraId >= 0) {
			mCamera = openCamera(mCameraId);
		} else {
			mCameraId = findFrontFacingCamera();
			if(mCameraId >= 0) {
				mCamera = openCamera(mCameraId);
			}
		}
    }
	
	/**
	 * Returns null after showing the error for hardware or disabled failures; other exceptions
	 * from Util.openCamera propagate.
	 */
	private Camera openCamera(int cameraId){
		Camera camera = null;
		try {	
			camera = Util.openCamera(getContext(), cameraId);
        } catch (CameraHardwareException e) {
            Util.showErrorAndFinish(activity, R.string.cannot_connect_camera);
            return null;
        } catch (CameraDisabledException e) {
            Util.showErrorAndFinish(activity, R.string.camera_disabled);
            return null;
        }
		return camera;
	}
	
	/**
	 * Back camera: (sensor - display + 360) % 360, e.g. a sensor of 90 with the display at 90
	 * gives 0. Front camera: the sum is mirrored, e.g. a sensor of 270 with the display at 0 gives
	 * 270, then (360 - 270) % 360 = 90.
	 */
	private int getOrientation() {
	    Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
	    int rotation = display.getRotation();
	    int degrees = 0;

	    // Get the device orientation in degrees
	    switch (rotation) {
	        case Surface.ROTATION_0: degrees = 0; break;
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
	    }

	    // Get the current camera information
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    Camera.getCameraInfo(mCameraId, cameraInfo);
	    
	    // Calculate the preview rotation on the canvas
	    int newRotation = 0;
	    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        newRotation = (cameraInfo.orientation + degrees) % 360;
	        newRotation = (360 - newRotation) % 360;  // compensate the mirror
	    } else {  // back-facing
	        newRotation = (cameraInfo.orientation - degrees + 360) % 360;
	    }
		return newRotation;
	}
	
	/**
	 * Returns true only when the new orientation was applied and stored. RuntimeException is
	 * caught first, so the second catch sees only checked exceptions.
	 */
	public synchronized boolean orientationChanged() {
		boolean result = false;
		if(mCamera != null){
			try {
				int orientation = getOrientation();
				logger.e("orientation-->" + orientation);
				mCamera.setDisplayOrientation(orientation);
				currentOrientation = orientation;
				result = true;
			} catch (RuntimeException e) {
				logger.w("not supported setDisplayOrientation");
			} catch (Exception e) {
				if(e != null){
					logger.w("Exception-->" + e.getMessage());	
				}
			}
		}
		return result;
	}
	
	/**
	 * Applies the requested angle only when it lies on the same axis as the current one, and
	 * always returns false. For example, with current 90, a degree of 270 gives 1 == 1 and is
	 * applied, while 180 gives 0 != 1 and is ignored. With current -1, -1 / 90 truncates to 0, so
	 * only 0 or 180 pass. A negative degree such as -90 yields -1 and never matches.
	 */
	public synchronized boolean rotateCameraDisplay(int degree) {
		if(mCamera != null){
        	if(isPreviewing){
        		try {
        			int calibrationDegree = degree % 360;
        			
        			// Only rotate when the new and current orientations share the same axis
        			int newOrientation = calibrationDegree/ 90 % 2;
        			int saveOrientation = currentOrientation / 90 % 2;
				    if (newOrientation == saveOrientation) {
				    	if(currentOrientation != calibrationDegree) {
				    		// Below Ice Cream Sandwich the preview is stopped around
				    		// setDisplayOrientation; on later levels it is changed while the
				    		// preview runs.
				    		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				    			mCamera.stopPreview();
				    			mCamera.setDisplayOrientation(calibrationDegree);
				                mCamera.startPreview();
				    		} else {
				    			mCamera.setDisplayOrientation(calibrationDegree);
				    		}
				    	}
				    	if(currentOrientation != calibrationDegree) {
				    		currentOrientation = calibrationDegree;
				    	}
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					logger.w("not supported setDisplayOrientation");
				} catch (Exception e) {
					if(e != null){	
						logger.w("Exception-->" + e.getMessage());
					}
				}
        	}
        }
		return false;
	}
	
	/**
	 * Always clears the flag, but it calls the native stopPreview only below Ice Cream Sandwich;
	 * otherwise the release that follows in releaseCamera ends the preview. Exceptions are
	 * swallowed.
	 */
	private void stopPreview() {
		try {
			isPreviewing = false;
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (mCamera != null) {
					mCamera.stopPreview();
				}
			}
		} catch (Exception e) {
		}
	}
	
	public CameraPreviewListener getCameraPreviewListener() {
		return cameraPreviewListener;
	}

	public void setCameraPreviewListener(CameraPreviewListener cameraPreviewListener) {
		this.cameraPreviewListener = cameraPreviewListener;
	}
	
	/**
	 * Callbacks that come from startPreview after a successful start and from releaseCamera after
	 * release.
	 */
	public interface CameraPreviewListener {
		public void onCameraOpened();
		public void onCameraReleased();
	}
}
