/*
 * Turns sensor events into a screen orientation in degrees for a callback. The handler keeps a
 * sensor type fixed at construction and builds a SensorListener around the given callback, which
 * getSensorEventListener exposes. On each event the listener acts only when the type is
 * TYPE_ORIENTATION. It then reads the first three event values and reports either an angle in
 * 0–359 or ORIENTATION_UNKNOWN.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zalravo.wherelive.common.YWMLog;

public class SensorHandler {
	public static final int TYPE_DETECT_ACCIDENT = 2;

	public static final int TYPE_ORIENTATION = 1;
	public static final int ORIENTATION_UNKNOWN = -1;

	private final YWMLog logger = new YWMLog(SensorHandler.class);
	private Context context;
	private SensorEventListener sensorEventListener;
	private int sensorValue = 3000;

	private int sensorType = 0;

	public SensorHandler(Context context,
			SensorCallbackListener sensorCallbackListener, int sensorType) {
		this.context = context;
		this.sensorType = sensorType;

		this.sensorEventListener = new SensorListener(sensorCallbackListener);
	}

	public int getSensorValue() {
		return sensorValue;
	}

	public void setSensorValue(int sensorValue) {
		this.sensorValue = sensorValue;
	}

	public SensorEventListener getSensorEventListener() {
		return sensorEventListener;
	}

	public void setSensorEventListener(SensorEventListener sensorEventListener) {
		this.sensorEventListener = sensorEventListener;
	}

	public class SensorListener implements SensorEventListener {
		private static final int DATA_X = 0;
		private static final int DATA_Y = 1;
		private static final int DATA_Z = 2;

		private SensorCallbackListener sensorCallbackListener;

		public SensorListener(SensorCallbackListener sensorCallbackListener) {
			this.sensorCallbackListener = sensorCallbackListener;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Events are ignored for any other type, including TYPE_DETECT_ACCIDENT.
			if (sensorType == TYPE_ORIENTATION) {
				int orientation = getOrientation(event);
				sensorCallbackListener.setSensorOrientation(orientation);
			}
		}

		private int getOrientation(SensorEvent event) {
			int result = ORIENTATION_UNKNOWN;
			float[] g = event.values;

	        float x = -g[DATA_X];
	        float y = -g[DATA_Y];
	        float z = -g[DATA_Z];

	        float magnitude = x*x + y*y;
	        // An angle is computed only when the x–y component is at least half the z component; a
	        // device lying flat, e.g. values (0, 0, 9.8), fails this and yields
	        // ORIENTATION_UNKNOWN.
	        if (4*magnitude >= z*z){
	        	float OneEightyOverPi = 57.29577957855f;
		        float pitch = (float)Math.atan2(-y, x) * OneEightyOverPi;
		        // Example: values (0, -9.8, 0) give y = 9.8 and pitch atan2(-9.8, 0) = -90, so the
		        // result is 180.
		        result = 90 - Math.round(pitch);

		        // normalize to 0 - 359 range
		        while (result >= 360) {
		        	result -= 360;
		        }
		        // pitch lies in -180..180, so 90 - pitch lies in -90..270, and a negative result
		        // needs one addition of 360.
		        while (result < 0) {
		        	result += 360;
		        }
	        }
	        return result;
		}
	}

	public interface SensorCallbackListener {
		public void setSensorOrientation(int orientation);
	}
}
