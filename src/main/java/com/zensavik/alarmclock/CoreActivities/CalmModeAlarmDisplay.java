/*
 * Shows a calm-mode alarm with its title, an ad, a snooze label and a turn-off button. onCreate
 * reads the request code and title from the intent; initializeSettingValues then loads the snooze
 * settings, and getAlarmData reads the alarm's stored turn count and snooze duration through
 * SQLiteHandler to build the label. Snoozing updates the stored row and reschedules through
 * AlarmsSettingClass.setAlarm, while turning off calls MediaPlayerForAlarm.stopAlarm. Both paths
 * stop AlarmByService, whose onDestroy stops the tone and the loop that reopens this screen. Both
 * also clear the status bar icon when no alarm is active, then finish.
 */
package com.zensavik.alarmclock.CoreActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zensavik.alarmclock.AlarmByService;
import com.zensavik.alarmclock.HelpingStuff.AlarmsSettingClass;
import com.zensavik.alarmclock.HelpingStuff.MediaPlayerForAlarm;
import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;
import com.zensavik.alarmclock.HelpingStuff.SettingsClass;
import com.zensavik.alarmclock.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalmModeAlarmDisplay extends AppCompatActivity {
    private static final String TAG = CalmModeAlarmDisplay.class.getSimpleName();

    private SQLiteHandler sqLiteHandler;
    /**
     * Snoozes already taken for this alarm, read from the stored row; it stays 0 until
     * getAlarmData runs.
     */
    private int alarmTurnNumber = 0;
    private TextView alarmTitleTextView, turnOffAlarmButton,snoozeTextView;
    private String alarmName,alarmSearchResult;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private int maxNumberOfSnoozes,snoozeDurationSetting,vibration;
    /**
     * snoozeDurationSQLiteTable is the alarm's own stored snooze length in minutes, kept apart
     * from the settings value snoozeDurationSetting.
     */
    private int snoozeDurationSQLiteTable,decreaseDuration,pendingIntentCode;
    private String alarmToneUri;
    private boolean stoppedProperly = false;
    private boolean isPlaying = false;
    private int freeSnoozes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calm_mode_alarm_display);
        Intent i = getIntent();
        pendingIntentCode = i.getIntExtra("pendingIntentCode",0);
        alarmName = i.getStringExtra("alarmTitle");
        sqLiteHandler = new SQLiteHandler(this);
        AdView mAdView = (AdView) findViewById(R.id.lame_adds_for_calm_mode_display);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        alarmTitleTextView = (TextView) findViewById(R.id.alarm_title_for_alarm_display);
        alarmTitleTextView.setText(alarmName);

        snoozeTextView = (TextView) findViewById(R.id.snooze_text_view);
        turnOffAlarmButton = (TextView) findViewById(R.id.turn_alarm_off_button);

        // Must run before getAlarmData, which reads freeSnoozes, maxNumberOfSnoozes and
        // snoozeDurationSetting to build the snooze label.
        initializeSettingValues();
        getAlarmData();

        snoozeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOnSnoozing();
            }
        });
        turnOffAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
            }
        });

    }

    private void goOnSnoozing() {
        Calendar snoozeCalendar = Calendar.getInstance();
        // The base time is taken now; the snooze length in minutes is added to it as milliseconds
        // below.
        long snoozeDurationToMillis = snoozeCalendar.getTimeInMillis();
        // Free snoozes use the saved settings' duration and leave the stored turn count and
        // duration unchanged.
        if(freeSnoozes == 1){
            snoozeCalendar.set(Calendar.HOUR_OF_DAY,snoozeCalendar.get(Calendar.HOUR_OF_DAY));
            snoozeCalendar.set(Calendar.MINUTE,snoozeCalendar.get(Calendar.MINUTE)+snoozeDurationSetting);
            // Minutes become milliseconds here: a 10-minute setting adds 10 * 60 * 1000 = 600000
            // ms.
            snoozeDurationToMillis = snoozeDurationToMillis + ((snoozeDurationSetting * 60 * 1000));
        }else {
            // For a counted snooze with stored duration 5, turn 2 and decreaseDuration 1, the
            // alarm fires in 5 minutes and the row becomes turn 3 with duration 4, so the next
            // snooze is a minute shorter. The pre-increment and pre-decrement change the fields
            // before the update call reads them.
            snoozeDurationToMillis = snoozeDurationToMillis + ((snoozeDurationSQLiteTable * 60 * 1000));
            if(decreaseDuration == 1){
                sqLiteHandler.updateAlarmForSnooze(pendingIntentCode, ++alarmTurnNumber, --snoozeDurationSQLiteTable);
            }else{
                sqLiteHandler.updateAlarmForSnooze(pendingIntentCode, ++alarmTurnNumber, snoozeDurationSQLiteTable);
            }
        }
        Intent stopServiceIntent = new Intent(CalmModeAlarmDisplay.this, AlarmByService.class);
        // Stopping the service runs its onDestroy, which stops the tone and the relaunch loop;
        // without it the screen would be started again within a second.
        stopService(stopServiceIntent);
        if(!sqLiteHandler.checkIfAlarmActive()){
            AlarmsSettingClass.setStatusBarIcon(this,false);
        }
        // Reschedules under the same request code, which getAlarmData uses on the next ring to
        // find the updated row.
        AlarmsSettingClass.setAlarm(this,pendingIntentCode,snoozeDurationToMillis,0,alarmName);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so settings are read again each time the screen
        // comes back; the snooze label built in onCreate is not rebuilt here.
        initializeSettingValues();
    }

    /**
     * calm mode vibrations,decrease duration,snooze duration, MAX number of snoozes, alarm for playing tone
     */
    private void initializeSettingValues() {
        // The calm-mode values are the ones CalmModeSetting saved in settings_table.
        SettingsClass settings = new SettingsClass(this);
        settings.setSettingsValues();
        vibration = settings.getVibration();
        decreaseDuration = settings.getDecreaseSnoozeDuration();
        snoozeDurationSetting = settings.getSnoozeDuration();
        maxNumberOfSnoozes = settings.getNumberOfSnoozes();
        alarmToneUri = sharedPreferences.getString("alarm_tone_calm_mode","default");
        freeSnoozes = settings.getUnlimitedSnoozes();
        isPlaying = sharedPreferences.getBoolean("isPlaying",false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing leaves AlarmByService running, and its loop starts this screen again within a
        // second, so back does not silence the alarm.
        finish();
    }

    private void stopAlarm() {
        // Unlike goOnSnoozing, this path calls no setAlarm, so nothing is rescheduled.
        MediaPlayerForAlarm.stopAlarm(pendingIntentCode,this);
        Intent stopServiceIntent = new Intent(CalmModeAlarmDisplay.this, AlarmByService.class);
        stopService(stopServiceIntent);
        if(!sqLiteHandler.checkIfAlarmActive()){
            AlarmsSettingClass.setStatusBarIcon(this,false);
        }
        finish();
    }
    private void getAlarmData(){
        // searchAlarm returns JSON text with an optional empty flag and an Alarms array;
        // optBoolean treats a missing flag as false.
        alarmSearchResult = sqLiteHandler.searchAlarm(pendingIntentCode);
            try {
                JSONObject result = new JSONObject(alarmSearchResult);
                boolean empty = result.optBoolean("empty");
                if(!empty){
                    JSONArray alarms = result.getJSONArray("Alarms");
                    for (int i = 0; i < alarms.length(); i++) {
                        JSONObject alarmsData;
                        try {
                            alarmsData = alarms.getJSONObject(i);
                            snoozeDurationSQLiteTable = alarmsData.getInt("snoozeDuration");
                            alarmTurnNumber = alarmsData.getInt("alarmTurnNumber");
                            // The stored request code overwrites the one from the intent, and
                            // goOnSnoozing and stopAlarm use it.
                            pendingIntentCode = alarmsData.getInt("pendingIntentCode");
                            if(freeSnoozes == 1){
                                snoozeTextView.setText("Snooze For " + snoozeDurationSetting + " Minutes.");
                            }else{
                                // For counted snoozes with max 3, turn 1 and duration 5, the label
                                // offers 5 minutes with 2 snoozes left. At turn 3, or once
                                // decreasing has brought the duration to 0, the label is hidden
                                // and only turn-off remains.
                                if((alarmTurnNumber<maxNumberOfSnoozes)&&(snoozeDurationSQLiteTable>0)){
                                    snoozeTextView.setText("Snooze For " + snoozeDurationSQLiteTable + " Minutes."+"\n "+(maxNumberOfSnoozes - alarmTurnNumber) + " Snoozes Left. ");
                                }else{
                                    snoozeTextView.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (JSONException e) {
                // If the text is not valid JSON, the label keeps its layout text and the turn
                // count and stored duration stay 0.
                e.printStackTrace();
            }
    }

}
