/*
 * Detects a phone shake from accelerometer events, then takes a screenshot and opens the feedback
 * screen with it. Samples are taken at most once per 100 ms, and the last accepted time and axis
 * values are stored on the activity for the next comparison. inputVisible stays true after a shake
 * so later shakes are ignored; only a failed screenshot resets it here.
 */
package com.netease.snailread.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class SensorShakeListener implements SensorEventListener {
    final BaseActivity activity;

    SensorShakeListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long time = System.currentTimeMillis();
            long timeSpan = time - activity.lastShakeTime;
            // Events less than 100 ms after the last accepted one are dropped without updating the
            // stored time, so the gap is always measured from the last accepted sample.
            if (timeSpan < 100) {
                return;
            }
            activity.lastShakeTime = time;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - activity.lastX;
            float deltaY = y - activity.lastY;
            float deltaZ = z - activity.lastZ;
            // The new values become the base for the next sample's change.
            activity.lastX = x;
            activity.lastY = y;
            activity.lastZ = z;
            // a fast enough change of acceleration counts as a shake
            float speed = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeSpan * 10000);
            if (speed > 1300 && !activity.inputVisible) {
                activity.inputVisible = true;
                // The flag is set before the screenshot, so further shakes are ignored while the
                // screenshot and feedback screen are handled.
                String imagePath = BaseActivity.captureScreenshot(activity);
                if (imagePath == null) {
                    ToastUtils.showToast(activity, activity.getString(R.string.tip_screen_shot_fail));
                    activity.inputVisible = false;
                    return;
                }
                //截图成功后震动
                BaseActivity.vibrator.vibrate(300);
                // The screenshot path is passed to the feedback screen after a 300 ms vibration.
                FeedBackActivity.start(activity, imagePath, 3, null);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
