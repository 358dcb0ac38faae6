/*
 * Forwards sensor callbacks to one listener that can be swapped at any time. startListening
 * registers this proxy for the default sensor of the given type and returns false when the device
 * has none. stopListening clears the target and unregisters, so events still arriving afterwards
 * are dropped by the null checks.
 */
package org.osmdroid;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorEventListenerProxy implements SensorEventListener {
  private final SensorManager mSensorManager;
  private SensorEventListener mListener = null;

  public SensorEventListenerProxy(SensorManager pSensorManager) {
    mSensorManager = pSensorManager;
  }

  public boolean startListening(SensorEventListener pListener,
      int pSensorType, int pRate) {
    boolean isRegistered = false;

    final Sensor orientationSensor = mSensorManager
        .getDefaultSensor(pSensorType);
    // With no sensor of this type nothing is registered and any earlier mListener is kept.
    if (orientationSensor == null) {
      isRegistered = false;
    } else {
      mListener = pListener;
      isRegistered = mSensorManager.registerListener(this,
          orientationSensor, pRate);
    }

    return isRegistered;
  }

  public void stopListening() {
    // Clearing the listener first means any callback delivered during unregistering reaches no
    // one.
    mListener = null;

    mSensorManager.unregisterListener(this);
  }

  @Override
  public void onAccuracyChanged(final Sensor pSensor, final int pAccuracy) {
    if (mListener != null) {
      mListener.onAccuracyChanged(pSensor, pAccuracy);
    }
  }

  @Override
  public void onSensorChanged(final SensorEvent pEvent) {
    if (mListener != null) {
      mListener.onSensorChanged(pEvent);
    }
  }

}
