/*
 * Makes the user dismiss an annoying-mode alarm by drawing a pattern that matches seven random
 * cell numbers shown as text. getPatternText builds the sequence with getNumber and getNextNumber.
 * The pattern listener then compares each drawn cell, converted to 1 to 9 by getCellNumber,
 * against the sequence in order. On a match it calls MediaPlayerForAlarm.stopAlarm and stops
 * AlarmByService, which ends the tone and the relaunch loop; it also clears the status bar icon
 * when no alarm is active, then finishes. Otherwise it shows a toast, and fonts come from the
 * Calligraphy wrapper attached in attachBaseContext.
 */
package com.zensavik.alarmclock.CoreActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zensavik.alarmclock.AlarmByService;
import com.zensavik.alarmclock.HelpingStuff.AlarmsSettingClass;
import com.zensavik.alarmclock.HelpingStuff.MediaPlayerForAlarm;
import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;
import com.zensavik.alarmclock.R;

import java.util.List;
import java.util.Random;

import me.zhanghai.android.patternlock.ConfirmPatternActivity;
import me.zhanghai.android.patternlock.PatternView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DrawPattern extends ConfirmPatternActivity {
    private static final String TAG = DrawPattern.class.getSimpleName();
    private PatternView patternView;
    private TextView patternTextView,alarmTitleTextView;
    /**
     * number holds the seven target cells, numbered 1 to 9 row by row, in the order they must be
     * drawn.
     */
    private int pendingIntentCode,number[] = new int[7];
    private Random random;
    private SQLiteHandler sqLiteHandler;
    private String alarmTitle,alarmToneUri;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private boolean isPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_pattern);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent i = getIntent();
        pendingIntentCode = i.getIntExtra("pendingIntentCode",0);
        alarmTitle = i.getStringExtra("alarmTitle");
        random = new Random();
        AdView mAdView = (AdView) findViewById(R.id.lame_adds_for_draw_pattern);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        sqLiteHandler = new SQLiteHandler(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor =sharedPreferences.edit();
        alarmToneUri = sharedPreferences.getString("alarm_tone_annoying_mode","default");
        isPlaying = sharedPreferences.getBoolean("isPlaying",false);

        patternTextView = (TextView) findViewById(R.id.draw_pattern_text_display);
        alarmTitleTextView = (TextView) findViewById(R.id.draw_pattern_alarm_title_display);
        alarmTitleTextView.setText(alarmTitle);
        patternView = (PatternView) findViewById(R.id.pattern_view_for_annoying_mode);
        getPatternText();

        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                boolean equals = false;
                // Only a seven-cell pattern can match; any other length counts as wrong without
                // comparing cells. Order matters: if the text begins 5 1, drawing the centre cell
                // first passes j=0, but drawing the corner first fails at the first comparison.
                if(pattern.size() == 7){
                    equals = true;
                    for(int j=0;j<7;j++){
                        // The cell's string form is what gets matched, so getCellNumber depends on
                        // the library writing cells as (row=r,clmn=c).
                        String value = String.valueOf(pattern.get(j));
                        int cellNumber = getCellNumber(value);
                        if(number[j] != cellNumber){
                            equals = false;
                            break;
                        }
                    }
                }
                if(equals){
                    Toast.makeText(DrawPattern.this,"Alarm Dismissed",Toast.LENGTH_SHORT).show();
                    MediaPlayerForAlarm.stopAlarm(pendingIntentCode,DrawPattern.this);
                    Intent stopServiceIntent = new Intent(DrawPattern.this, AlarmByService.class);
                    // Stopping the service ends its relaunch loop; without it this screen would
                    // keep being reopened after it finishes.
                    stopService(stopServiceIntent);
                    if(!sqLiteHandler.checkIfAlarmActive()){
                        AlarmsSettingClass.setStatusBarIcon(DrawPattern.this,false);
                    }
                    finish();
                }else{
                    // Nothing is stopped on a wrong pattern, and the listener stays set, so the
                    // user can draw again.
                    Toast.makeText(DrawPattern.this,"Wrong Pattern",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private int getCellNumber(String value) {
        // Numbers run row by row, so value = row * 3 + column + 1; for example, (row=1,clmn=2)
        // gives 6. An unmatched string leaves 0, which never equals a target because targets are 1
        // to 9.
        int numberToReturn = 0;
        switch (value){
            case "(row=0,clmn=0)":
                numberToReturn = 1;
                break;
            case "(row=0,clmn=1)":
                numberToReturn = 2;
                break;
            case "(row=0,clmn=2)":
                numberToReturn = 3;
                break;
            case "(row=1,clmn=0)":
                numberToReturn = 4;
                break;
            case "(row=1,clmn=1)":
                numberToReturn = 5;
                break;
            case "(row=1,clmn=2)":
                numberToReturn = 6;
                break;
            case "(row=2,clmn=0)":
                numberToReturn = 7;
                break;
            case "(row=2,clmn=1)":
                numberToReturn = 8;
                break;
            case "(row=2,clmn=2)":
                numberToReturn = 9;
                break;

        }
        return numberToReturn;
    }

    /**
     * Builds the seven-number sequence. Each number comes from the previous one through
     * getNextNumber. The retry loops draw again until the new number differs from all earlier
     * ones, so every cell appears once. When every unused cell is one that getNextNumber rejects,
     * no draw can succeed: after 100 retries in all the loops give up and the sequence is built
     * again from the start.
     */
    private void getPatternText(){
        // retries is shared by all five loops, so the limit of 100 applies to the whole sequence.
        // The retries++ < 100 check runs only while a duplicate remains, and a failing check
        // leaves retries at 101. That is how the test below tells a loop that gave up from one
        // that succeeded on exactly the hundredth retry.
        int retries = 0;
        number[0] = getNumber();
        // number[1] needs no loop: getNextNumber never returns its argument, so it always differs
        // from number[0].
        number[1] = getNextNumber(number[0]);
        number[2] = getNextNumber(number[1]);
        while(((number[2] == number[1]) || (number[0] == number[2])) && retries++ < 100){
            number[2] = getNextNumber(number[1]);
        }
        number[3] = getNextNumber(number[2]);
        while(((number[0] == number[3]) || (number[1] == number[3]) || (number[2] == number[3])) && retries++ < 100){
            number[3] = getNextNumber(number[2]);
        }
        number[4] = getNextNumber(number[3]);
        while(((number[0] == number[4]) || (number[1] == number[4]) || (number[2] == number[4]) || (number[3] == number[4])) && retries++ < 100){
            number[4] = getNextNumber(number[3]);
        }
        number[5] = getNextNumber(number[4]);
        while(((number[0] == number[5]) || (number[1] == number[5]) || (number[2] == number[5]) || (number[3] == number[5]) || (number[4] == number[5])) && retries++ < 100){
            number[5] = getNextNumber(number[4]);
        }
        number[6] = getNextNumber(number[5]);
        while(((number[0] == number[6]) || (number[1] == number[6]) || (number[2] == number[6]) || (number[3] == number[6]) || (number[4] == number[6]) || (number[5] == number[6])) && retries++ < 100){
            number[6] = getNextNumber(number[5]);
        }
        if (retries > 100) {
            // The rebuild starts over with a fresh random first cell, so the text is set only once
            // a full sequence without repeats exists.
            getPatternText();
            return;
        }
        // The numbers are shown space-separated, for example 2 6 1 5 9 4 3.
        patternTextView.setText(number[0] + " " + number[1] + " " + number[2] + " " + number[3] + " " + number[4] + " " + number[5] + " " + number[6]);
    }

    /**
     * Draws from getNumber until the result passes the rule for the previous cell. After a corner
     * (1, 3, 7, 9) no corner is allowed; after 2 or 8 neither 2 nor 8; after 4 or 6 neither 4 nor
     * 6; after 5 anything but 5. The result therefore never equals value; for example, from 1 a
     * draw of 9 is rejected and a draw of 6 is kept.
     */
    private int getNextNumber(int value) {
        // value is always 1 to 9, since every entry of number comes from getNumber or this method,
        // so a case below always replaces this starting 1.
        int numberToReturn = 1;
        switch(value){
            case 1:
                numberToReturn = getNumber();
                while((numberToReturn == 1) || (numberToReturn == 3) || (numberToReturn == 7) || (numberToReturn == 9)){
                    numberToReturn = getNumber();
                }
                break;
            case 2:
                numberToReturn = getNumber();
                while((numberToReturn == 2) || (numberToReturn == 8)){
                    numberToReturn = getNumber();
                }
                break;
            case 3:
                numberToReturn = getNumber();
                while((numberToReturn == 1) || (numberToReturn == 3) || (numberToReturn == 7) || (numberToReturn == 9)){
                    numberToReturn = getNumber();
                }
                break;
            case 4:
                numberToReturn = getNumber();

                while((numberToReturn == 4) || (numberToReturn == 6)){
                    numberToReturn = getNumber();
                }
                break;
            case 5:
                numberToReturn = getNumber();
                while(numberToReturn == 5){
                    numberToReturn = getNumber();
                }
                break;
            case 6:
                numberToReturn = getNumber();
                while((numberToReturn == 4) || (numberToReturn == 6)){
                    numberToReturn = getNumber();
                }
                break;
            case 7:
                numberToReturn = getNumber();
                while((numberToReturn == 1) || (numberToReturn == 3) || (numberToReturn == 7) || (numberToReturn == 9)){
                    numberToReturn = getNumber();
                }
                break;
            case 8:
                numberToReturn = getNumber();
                while((numberToReturn == 2) || (numberToReturn == 8)){
                    numberToReturn = getNumber();
                }
                break;
            case 9:
                numberToReturn = getNumber();
                while((numberToReturn == 1) || (numberToReturn == 3) || (numberToReturn == 7) || (numberToReturn == 9)){
                    numberToReturn = getNumber();
                }
                break;
        }
        return numberToReturn;
    }

    /**
     * Returns 1 to 9 inclusive.
     */
    private int getNumber(){
        return random.nextInt(9)+1;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }
}
