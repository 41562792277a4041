/*
 * Holds the user's camera choices across camera switches. They are seeded from a camera with
 * initFromCameraParameters, changed through the setters, and re-applied by
 * setDesiredCameraParameters to each camera opened afterwards. When applying, any value the
 * current camera does not list is skipped, while the setters reject such a value with
 * IllegalArgumentException. getVideoFormat maps the preview size to the quality name that the
 * listener turns into a frame rate.
 */
package com.zalravo.wherelive.camera;

import android.content.Context;
import android.hardware.Camera;

import com.zalravo.wherelive.recode.RecordPreferences;

import java.util.List;

/**
 * Keeps the camera options the user chose (flash, focus, exposure, scene, white balance, colour
 * effect) and puts them, with the preview size, frame rate and stored zoom, on each camera the
 * recorder opens. A setter throws when there is no camera or the camera does not offer the value.
 */
public class CameraConfigurationManager {

	/**
	 * Supplies rates for a quality; getFrameRate is called with the quality name from
	 * getVideoFormat.
	 */
	public interface CameraConfigListener {
		int getBitRate(String quality);

		int getFrameRate(Camera.Parameters parameters, String quality);
	}

	private final Context context;
	private final CameraConfigListener configListener;

	/**
	 * The string choices stay null and the exposure stays 0 until initFromCameraParameters or a
	 * setter runs.
	 */
	private String flashValue;
	private String focusModeValue;
	private String sceneValue;
	private String whiteBalanceValue;
	private String effectValue;
	private int exposureValue;
	/**
	 * The last preview size applied, used by getVideoFormat when it is given no parameters.
	 */
	private Camera.Size previewSize;

	public CameraConfigurationManager(Context context, CameraConfigListener configListener) {
		this.context = context;
		this.configListener = configListener;
	}

	/**
	 * Takes the first camera's own settings as the starting choices.
	 */
	public void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		flashValue = parameters.getFlashMode();
		focusModeValue = parameters.getFocusMode();
		sceneValue = parameters.getSceneMode();
		whiteBalanceValue = parameters.getWhiteBalance();
		effectValue = parameters.getColorEffect();
		exposureValue = parameters.getExposureCompensation();
	}

	/**
	 * In safe mode only the preview size and frame rate are set; otherwise every choice this camera
	 * offers is applied too, a continuous video focus standing in for a focus it lacks.
	 */
	public void setDesiredCameraParameters(Camera camera, int cameraId, boolean safeMode, Camera.Size previewSize) {
		Camera.Parameters parameters = camera.getParameters();
		if (previewSize != null) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			// Kept so that getVideoFormat(null) still knows the size. A null argument leaves both
			// the camera's size and this stored size unchanged.
			this.previewSize = previewSize;
		}
		// The quality is read from the parameters just changed, so it reflects the new preview
		// size.
		int frameRate = configListener.getFrameRate(parameters, getVideoFormat(parameters));
		List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
		// A rate the camera does not list is not set, so the camera keeps its current rate.
		if (frameRates != null && frameRates.contains(frameRate)) {
			parameters.setPreviewFrameRate(frameRate);
		}
		if (!safeMode) {
			if (isSupported(parameters.getSupportedFocusModes(), focusModeValue)) {
				parameters.setFocusMode(focusModeValue);
			} else if (isSupported(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			if (isSupported(parameters.getSupportedFlashModes(), flashValue)) {
				parameters.setFlashMode(flashValue);
			}
			if (isSupported(parameters.getSupportedSceneModes(), sceneValue)) {
				parameters.setSceneMode(sceneValue);
			}
			if (isSupported(parameters.getSupportedWhiteBalance(), whiteBalanceValue)) {
				parameters.setWhiteBalance(whiteBalanceValue);
			}
			if (isSupported(parameters.getSupportedColorEffects(), effectValue)) {
				parameters.setColorEffect(effectValue);
			}
			// Out-of-range exposure is skipped, not clamped: with a range of -2 to 2, a stored 3
			// leaves the camera's exposure unchanged.
			if (exposureValue >= parameters.getMinExposureCompensation()
					&& exposureValue <= parameters.getMaxExposureCompensation()) {
				parameters.setExposureCompensation(exposureValue);
			}
			if (parameters.isZoomSupported()) {
				// The stored zoom is capped at this camera's maximum; for example, a stored 40 on
				// a camera whose maximum is 30 becomes 30.
				parameters.setZoom(Math.min(RecordPreferences.getZoomValue(context), parameters.getMaxZoom()));
			}
		}
		camera.setParameters(parameters);
	}

	public void setFlash(Camera camera, String value) {
		Camera.Parameters parameters = camera.getParameters();
		checkSupported(parameters.getSupportedFlashModes(), value);
		parameters.setFlashMode(value);
		// The field is updated only after setParameters returns, so if the camera rejects the
		// parameters the stored choice keeps its old value; the other setters use the same order.
		camera.setParameters(parameters);
		flashValue = value;
	}

	public void setFocusMode(Camera camera, String value) {
		Camera.Parameters parameters = camera.getParameters();
		checkSupported(parameters.getSupportedFocusModes(), value);
		parameters.setFocusMode(value);
		camera.setParameters(parameters);
		focusModeValue = value;
	}

	public void setExposure(Camera camera, int value) {
		Camera.Parameters parameters = camera.getParameters();
		if (value < parameters.getMinExposureCompensation() || value > parameters.getMaxExposureCompensation()) {
			throw new IllegalArgumentException("exposure " + value + " out of range");
		}
		parameters.setExposureCompensation(value);
		camera.setParameters(parameters);
		exposureValue = value;
	}

	public void setScene(Camera camera, String value) {
		Camera.Parameters parameters = camera.getParameters();
		checkSupported(parameters.getSupportedSceneModes(), value);
		parameters.setSceneMode(value);
		camera.setParameters(parameters);
		sceneValue = value;
	}

	public void setWhiteBalance(Camera camera, String value) {
		Camera.Parameters parameters = camera.getParameters();
		checkSupported(parameters.getSupportedWhiteBalance(), value);
		parameters.setWhiteBalance(value);
		camera.setParameters(parameters);
		whiteBalanceValue = value;
	}

	public void setEffects(Camera camera, String value) {
		Camera.Parameters parameters = camera.getParameters();
		checkSupported(parameters.getSupportedColorEffects(), value);
		parameters.setColorEffect(value);
		camera.setParameters(parameters);
		effectValue = value;
	}

	/**
	 * The chosen flash mode; the parameters are read only when no choice is known yet.
	 */
	public String getFlashValue(Camera.Parameters parameters) {
		if (flashValue == null && parameters != null) {
			return parameters.getFlashMode();
		}
		return flashValue;
	}

	public String getFocusModeValue(Camera.Parameters parameters) {
		// Same fallback as getFlashValue: the camera's own focus mode is returned until a choice
		// is stored.
		if (focusModeValue == null && parameters != null) {
			return parameters.getFocusMode();
		}
		return focusModeValue;
	}

	public int getExposurePointValue() {
		return exposureValue;
	}

	public String getSceneValue() {
		return sceneValue;
	}

	public String getWhiteBalanceValue() {
		return whiteBalanceValue;
	}

	public String getEffectValue() {
		return effectValue;
	}

	/**
	 * The YouTube quality name of the preview height: 1080p, 720p, 480p, 360p or 240p.
	 */
	public String getVideoFormat(Camera.Parameters parameters) {
		Camera.Size size = parameters != null ? parameters.getPreviewSize() : previewSize;
		// The shorter side is used so that portrait and landscape sizes match: 1280x720 and
		// 720x1280 both give 720 and so 720p, 640x480 gives 480p, and no size at all gives 0 and
		// falls through to 240p.
		int height = size != null ? Math.min(size.width, size.height) : 0;
		if (height >= 1080) {
			return "1080p";
		} else if (height >= 720) {
			return "720p";
		} else if (height >= 480) {
			return "480p";
		} else if (height >= 360) {
			return "360p";
		}
		return "240p";
	}

	private static boolean isSupported(List<String> values, String value) {
		// A null value, or a null list from a camera that does not report that feature, counts as
		// unsupported.
		return value != null && values != null && values.contains(value);
	}

	/**
	 * Guard for the setters: it throws before the camera is touched, so an unsupported value
	 * changes neither the camera nor the stored choice.
	 */
	private static void checkSupported(List<String> values, String value) {
		if (!isSupported(values, value)) {
			throw new IllegalArgumentException(value + " not supported by the camera");
		}
	}
}
