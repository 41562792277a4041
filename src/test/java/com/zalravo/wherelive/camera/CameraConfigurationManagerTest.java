/*
 * Tests CameraConfigurationManager against shadow cameras: a back camera at id 0 and a front
 * camera at id 1. The listener returns bit rate 0 and frame rate 24 for 720p, 30 otherwise. open
 * writes the supported-value lists a device would report and resets flash to off and scene to
 * auto, so any other value read back was applied by the manager. The tests check the format name
 * derived from preview height. They also check that flash, scene and zoom choices, held by the
 * manager and RecordPreferences, carry over to a reopened camera, are skipped where the new camera
 * lacks them, and that the true flag keeps the scene at auto.
 */
package com.zalravo.wherelive.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.hardware.Camera;

import com.zalravo.wherelive.recode.RecordPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraConfigurationManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private CameraConfigurationManager manager;

	@Before
	public void setUp() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		manager = new CameraConfigurationManager(context, new CameraConfigurationManager.CameraConfigListener() {
			@Override
			public int getBitRate(String quality) {
				return 0;
			}

			@Override
			public int getFrameRate(Camera.Parameters parameters, String quality) {
				// Picks 24 for 720p and 30 otherwise, so the frame rate read back after a 720p
				// preview shows the listener was consulted.
				return "720p".equals(quality) ? 24 : 30;
			}
		});
	}

	private static Camera open(int id, String flashModes, String sceneModes) {
		Camera camera = Camera.open(id);
		Camera.Parameters parameters = camera.getParameters();
		// These raw keys are where Camera.Parameters reads its supported flash, scene, focus,
		// frame-rate and zoom values.
		parameters.set("flash-mode-values", flashModes);
		parameters.set("scene-mode-values", sceneModes);
		parameters.set("focus-mode-values", "auto,continuous-video");
		parameters.set("preview-frame-rate-values", "15,24,30");
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "10");
		// a camera comes up with its own settings
		parameters.setFlashMode("off");
		parameters.setSceneMode("auto");
		camera.setParameters(parameters);
		return camera;
	}

	@Test
	public void videoFormatFollowsThePreviewHeight() {
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		// Both 426x240 and 320x240 map to 240p, so only the height decides the format.
		int[][] sizes = {{1920, 1080}, {1280, 720}, {854, 480}, {640, 360}, {426, 240}, {320, 240}};
		String[] formats = {"1080p", "720p", "480p", "360p", "240p", "240p"};
		for (int i = 0; i < sizes.length; i++) {
			parameters.setPreviewSize(sizes[i][0], sizes[i][1]);
			assertEquals(formats[i], manager.getVideoFormat(parameters));
		}
	}

	@Test
	public void choicesOutliveTheCameraAndSkipWhatTheNextCameraLacks() {
		Camera back = open(0, "off,torch", "auto,night");
		manager.initFromCameraParameters(back);
		manager.setFlash(back, "torch");
		manager.setScene(back, "night");
		try {
			// A scene missing from "auto,night" throws IllegalArgumentException and leaves the
			// remembered scene at night.
			manager.setScene(back, "sports");
			fail("a scene the camera does not offer is refused");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals("night", manager.getSceneValue());
		back.release();

		// The zoom is stored in preferences before reopening; 4 lies within the max-zoom of 10 set
		// by open.
		RecordPreferences.setZoomValue(context, 4);
		Camera reopened = open(0, "off,torch", "auto,night");
		Camera.Size size = reopened.new Size(1280, 720);
		manager.setDesiredCameraParameters(reopened, 0, false, size);
		Camera.Parameters parameters = reopened.getParameters();
		assertEquals("torch", parameters.getFlashMode());
		assertEquals("night", parameters.getSceneMode());
		assertEquals(4, parameters.getZoom());
		// 24 comes from the listener for 720p and is one of the offered rates 15, 24 and 30.
		assertEquals(24, parameters.getPreviewFrameRate());
		assertEquals(720, parameters.getPreviewSize().height);
		reopened.release();

		Camera front = open(1, "off", "auto");
		// The front camera offers only "off", so torch is not applied to it, yet the manager still
		// remembers torch.
		manager.setDesiredCameraParameters(front, 1, false, front.new Size(640, 480));
		assertEquals("off", front.getParameters().getFlashMode());
		assertEquals("torch", manager.getFlashValue(null));
		front.release();

		Camera safe = open(0, "off,torch", "auto,night");
		// With the true flag the scene stays auto despite the remembered night, while the given
		// 854x480 size is still applied.
		manager.setDesiredCameraParameters(safe, 0, true, safe.new Size(854, 480));
		assertEquals("auto", safe.getParameters().getSceneMode());
		assertEquals(854, safe.getParameters().getPreviewSize().width);
	}
}
