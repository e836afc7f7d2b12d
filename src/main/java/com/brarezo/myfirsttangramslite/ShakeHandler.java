package com.brarezo.myfirsttangramslite;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while resumed and calls onShake once for each shake, that is each
 * time the acceleration rises above SHAKE_THRESHOLD after having fallen back below it.
 */
public abstract class ShakeHandler implements SensorEventListener {

	/**
	 * Twice standard gravity, about 19.6 m/s².
	 */
	private static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;

	private boolean mShaking;

	protected abstract void onShake();

	/**
	 * Throws UnsupportedOperationException on a device with no accelerometer.
	 */
	public void resume(Activity activity) {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
			throw new UnsupportedOperationException("No accelerometer");
		// Reset so that a reading still above the threshold at the last pause does not swallow the
		// first shake after resume.
		mShaking = false;
		manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause(Activity activity) {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		manager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Compares squared magnitudes to avoid a square root. At rest, gravity alone gives about
		// 9.8 m/s², which is below the threshold; the tests' 30 m/s² is above it.
		boolean shaking = x * x + y * y + z * z > SHAKE_THRESHOLD * SHAKE_THRESHOLD;
		if (shaking && !mShaking)
			onShake();
		mShaking = shaking;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
