package com.zensavik.alarmclock.HelpingStuff;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake when the acceleration beyond gravity passes a
 * threshold. The strong readings of one movement count once: after a shake, others within
 * SHAKE_GAP_NANOS are ignored.
 */
public class ShakeEventListener implements SensorEventListener {

    /**
     * Acceleration beyond gravity, in m/s², that a movement must pass to count as a shake.
     */
    private static final float SHAKE_THRESHOLD = 8f;
    private static final long SHAKE_GAP_NANOS = 500000000L;

    private OnShakeListener onShakeListener;
    private long lastShakeTime;

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;

        if (acceleration > SHAKE_THRESHOLD && event.timestamp - lastShakeTime > SHAKE_GAP_NANOS) {
            lastShakeTime = event.timestamp;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
