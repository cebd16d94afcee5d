/*
 * Shows the alarm title and a two-digit countdown of shakes, and dismisses the alarm once the
 * device has been shaken enough times. Each shake reported by ShakeEventListener lowers the
 * counter. When the counter reaches zero, the alarm sound for pendingIntentCode is stopped through
 * MediaPlayerForAlarm, AlarmByService is stopped, the status bar icon is cleared and the screen
 * closes. The accelerometer listener is registered in onResume and removed in onPause, so shakes
 * only count while this screen is in the foreground.
 */
package com.zensavik.alarmclock.CoreActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zensavik.alarmclock.AlarmByService;
import com.zensavik.alarmclock.HelpingStuff.AlarmsSettingClass;
import com.zensavik.alarmclock.HelpingStuff.MediaPlayerForAlarm;
import com.zensavik.alarmclock.HelpingStuff.ShakeEventListener;
import com.zensavik.alarmclock.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShakeDevice extends AppCompatActivity {

    private final static String TAG = ShakeDevice.class.getSimpleName();

    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Number of shakes still needed; starting at 10, the tenth shake brings it to 0 and dismisses
     * the alarm.
     */
    private int shakeCounter = 10;
    private TextView shakeCounterTextView;
    private SharedPreferences sharedPreferences;
    private String alarmToneUri;
    private TextView alarmTitleTextView;
    private int pendingIntentCode;
    private String alarmTitle;
    private Intent serviceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_device);

        Intent intent = getIntent();
        // Identifies the alarm whose sound is stopped on dismissal; it falls back to 0 when the
        // launching intent has no such extra.
        pendingIntentCode = intent.getIntExtra("pendingIntentCode",0);
        alarmTitle = intent.getStringExtra("alarmTitle");

        AdView mAdView = (AdView) findViewById(R.id.lame_adds_for_shake_device_alarm_display);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The listener is created here but only receives sensor events between onResume and
        // onPause.
        mSensorListener = new ShakeEventListener();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        alarmToneUri = sharedPreferences.getString("alarm_tone_annoying_mode", "default");

        alarmTitleTextView = (TextView) findViewById(R.id.shake_device_alarm_title);
        alarmTitleTextView.setText(alarmTitle);

        shakeCounterTextView = (TextView) findViewById(R.id.shake_counter);
        // The "00" pattern pads single digits, so a count of 10 shows as "10" and 9 shows as "09".
        NumberFormat formatter = new DecimalFormat("00");
        String textToPrint = formatter.format(shakeCounter);
        shakeCounterTextView.setText(textToPrint);

        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            public void onShake() {
                // The count drops before the check, so the tenth shake takes it from 1 to 0 and
                // goes to the dismissal branch.
                shakeCounter--;

                // Only values 1 to 9 are ever redrawn; 0 is never shown because the screen
                // finishes instead.
                if(shakeCounter>0) {
                    NumberFormat formatter = new DecimalFormat("00");
                    String textToPrint = formatter.format(shakeCounter);
                    shakeCounterTextView.setText(textToPrint);
                }else {
                    // Stops the sound before stopping the service and closing the screen.
                    MediaPlayerForAlarm.stopAlarm(pendingIntentCode, ShakeDevice.this);
                    Intent intent = new Intent(ShakeDevice.this, AlarmByService.class);
                    stopService(intent);
                    AlarmsSettingClass.setStatusBarIcon(ShakeDevice.this, false);
                    finish();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the default accelerometer at the UI delivery rate; this runs on every return to the
        // foreground, matching the unregister in onPause.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        // Unregistering while paused stops sensor delivery, so shakes made off-screen don't lower
        // the count.
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
