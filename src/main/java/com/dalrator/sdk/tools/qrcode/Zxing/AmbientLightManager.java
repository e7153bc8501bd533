/*
 * Drives the camera torch from light-sensor readings while scanning. start keeps the camera and
 * registers for light events only in AUTO mode, onSensorChanged turns the torch on or off through
 * that camera, and stop unregisters and drops the camera. Call start before any torch change, and
 * call stop to end the readings.
 */
package com.dalrator.sdk.tools.qrcode.Zxing;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.dalrator.sdk.tools.qrcode.Zxing.camera.CameraManager;

/**
 * Switches the camera's torch by the light sensor when the scanner preference
 * "preferences_front_light_mode" is "AUTO": on below 45 lux, off again above 450 lux. Any other
 * value ("OFF" is the default) leaves the torch alone.
 */
final class AmbientLightManager implements SensorEventListener {

	private static final String KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";
	private static final float TOO_DARK_LUX = 45.0f;
	private static final float BRIGHT_ENOUGH_LUX = 450.0f;

	private final Context context;
	private CameraManager cameraManager;
	private Sensor lightSensor;

	AmbientLightManager(Context context) {
		this.context = context;
	}

	void start(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String mode = prefs.getString(KEY_FRONT_LIGHT_MODE, "OFF");
		if ("AUTO".equals(mode)) {
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			// A device without a light sensor gets no listener, so the torch stays as it is.
			if (lightSensor != null) {
				sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	void stop() {
		// The lightSensor check means a manager that never registered skips unregistering.
		if (lightSensor != null) {
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
			cameraManager = null;
			lightSensor = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		float ambientLightLux = sensorEvent.values[0];
		if (cameraManager != null) {
			// Readings between the two limits change nothing. For example, 200 lux after a dark
			// spell keeps the torch on, so light near one limit does not make it flicker.
			if (ambientLightLux <= TOO_DARK_LUX) {
				cameraManager.setTorch(true);
			} else if (ambientLightLux >= BRIGHT_ENOUGH_LUX) {
				cameraManager.setTorch(false);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// do nothing
	}
}
