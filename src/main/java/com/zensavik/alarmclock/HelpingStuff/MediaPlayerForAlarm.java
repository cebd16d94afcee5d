/*
 * Rings an alarm and handles what happens after it is dismissed, sharing state through static
 * fields. playAlarm starts a looping tone, either the chosen one or the default alarm sound, plus
 * optional vibration, and snoozeStop stops and releases them, so it needs playAlarm to have run
 * first. stopAlarm loads the alarm's row through getAlarmDetails into static fields, then either
 * switches a one-off alarm off in the database or finds the next selected day and registers it
 * again through AlarmsSettingClass.setAlarm. setVolume raises the music stream to its maximum.
 */
package com.zensavik.alarmclock.HelpingStuff;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class MediaPlayerForAlarm {
        private static final String TAG = MediaPlayerForAlarm.class.getSimpleName();
        /**
         * Created by getAlarmDetails and reused by stopAlarm to switch one-off alarms off.
         */
        private static SQLiteHandler sqLiteHandler;
        /**
         * Set by playAlarm and stopped and released by snoozeStop; being static lets these
         * separate calls share one player.
         */
        private static MediaPlayer mediaPlayer;
        /**
         * Assigned only when playAlarm is called with vibration 1.
         */
        private static Vibrator vibrator;
        private static boolean keepRunning;
        private static Thread thread;
        private static int pendingIntentCode;
        private static String alarmSearchResult;
        /**
         * Filled by getAlarmDetails from a database row and read by stopAlarm; they keep the last
         * alarm's values until the next lookup.
         */
        private static int friday,saturday,sunday,monday,tuesday,wednesday,thursday,minutes,hours,alarmMode,noRepeat, fullWeek;
        private static String alarmName;
        /**
         * Next ring time built by stopAlarm.
         */
        private static Calendar calendar;

        public static void playAlarm(final String alarmToneUri, final Context context, final int vibration, final int mode) {

            // A null URI or the DEFAULT_TONE marker both select the system default alarm sound.
            if (alarmToneUri == null || alarmToneUri.equals(SQLiteHandler.DEFAULT_TONE)) {
                Uri ringtoneUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                mediaPlayer = MediaPlayer.create(context, ringtoneUri);

            } else {
                mediaPlayer = MediaPlayer.create(context, Uri.parse(alarmToneUri));
            }
            // A tone that can no longer be read gives no player: the default alarm sound rings.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            }
            // Looping keeps the tone playing until snoozeStop stops it.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();

                //if that alarm is on vibrate mode, start vibrating
                if (vibration == 1) {
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // No delay, 500 ms on, 1000 ms off; repeat index 0 restarts the pattern from
                    // the beginning until cancel is called.
                    long pattern[] = {0, 500, 1000};
                    vibrator.vibrate(pattern, 0);
                }
        }

        /**
         * Raises the music stream to its maximum; flags 0 shows no volume UI and plays no sound.
         */
        public static void setVolume(Context context){
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }

        /**
         * Stops and releases the player, which cannot be started again, so the next playAlarm
         * creates a new one. vibration must match the value given to playAlarm, since the vibrator
         * field is only set when it was 1.
         */
        public static void snoozeStop(int vibration){
            mediaPlayer.stop();
            mediaPlayer.release();
            if(vibration == 1){
                vibrator.cancel();
            }
        }

        // stop the alarm
        public static void stopAlarm(int pendingIntentCode, Context context) {
            // Must run first: it fills the static fields read below from the row for this code.
            getAlarmDetails(pendingIntentCode, context);
            //schedule the next occurrence if the alarm repeats, otherwise turn the alarm off
            calendar = Calendar.getInstance();
            // The stored hour is in 24 hour form and goes straight into HOUR_OF_DAY; milliseconds
            // keep their current value.
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);

            // A one-off alarm is only switched off in the database; nothing is registered again.
            if (noRepeat == 1 ){
                sqLiteHandler.updateAlarmState(pendingIntentCode,0);
            }else{
                if (fullWeek == 1){
                    // Every-day alarms ring at the same time tomorrow.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }else{
                    // Today comes from the calendar, which still holds today's date. Unlike the
                    // calculator, every case starts its search at tomorrow, and today's own flag
                    // is reached only at 7 days.
                    int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

                    switch (currentDay){
                        // Saturday. Example: with monday and wednesday set, monday is found first
                        // and 2 days are added.
                        case 7:
                            if(sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }else if(monday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                            }else if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                            }else if(wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 4);
                            }else if(thursday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 5);
                            }else if (friday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 6);
                            }else if(saturday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                            }break;
                        // Friday. Example: with only friday set, 7 days are added for next Friday.
                        case 6:
                            if (saturday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }else if (sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                            }else if(monday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                            }else if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 4);
                            }else if(wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 5);
                            }else if(thursday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 6);
                            }else if (friday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                            }break;

                        // Thursday. Example: with friday set, the alarm moves to tomorrow.
                        case 5:
                            if (friday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }else if (saturday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                            }else if(sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                            }else if(monday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 4);
                            }else if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 5);
                            }else if(wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 6);
                            }else if (thursday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                            }break;

                        // Wednesday. Example: with monday and friday set, friday is checked before
                        // monday, so 2 days are added.
                        case 4:
                            if (thursday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }else if (friday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                            }else if(saturday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                            }else if(sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 4);
                            }else if(monday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 5);
                            }else if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 6);
                            }else if (wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                            }break;

                        case 3:
                            if(wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }else if (thursday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                            }else if (friday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                            }else if(saturday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 4);
                            }else if(sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 5);
                            }else if(monday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 6);
                            }else if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                            }break;

                        // Monday. Example: with only sunday set, 6 days are added.
                        case 2:
                            if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }else if(wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                            }else if(thursday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                            }else if(friday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 4);
                            }else if(saturday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 5);
                            }else if(sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 6);
                            }else if(monday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                            }break;
                        // Sunday. In any case, if no day flag is set the date stays today and the
                        // alarm is registered for today's time, which may already be past.
                        case 1:
                            if(monday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }else if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                            }else if(wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                            }else if(thursday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 4);
                            }else if(friday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 5);
                            }else if (saturday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 6);
                            }else if(sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                            }break;
                    }
                }

                //call alarmSetting method
                AlarmsSettingClass.setAlarm(context ,pendingIntentCode, calendar.getTimeInMillis(), alarmMode, alarmName);
            }
        }

    /**
     * searchAlarm returns JSON for this code; each row in its Alarms array overwrites the static
     * fields, so with several rows the last one wins. A row that fails part way keeps the values
     * read before the failure, and an empty result or parse error leaves the previous alarm's
     * values in place.
     */
    private static void getAlarmDetails(int pendingIntentCode, Context context){
        sqLiteHandler = new SQLiteHandler(context);
        alarmSearchResult = sqLiteHandler.searchAlarm(pendingIntentCode);

        try {
            JSONObject alarms = new JSONObject(alarmSearchResult);

            // optBoolean gives false when "empty" is absent, so the array is then read.
            boolean empty = alarms.optBoolean("empty");

            if (!empty) {

                JSONArray feedArray = alarms.getJSONArray("Alarms");

                for (int i = 0; i < feedArray.length(); i++) {
                    try {
                        JSONObject feedObj = feedArray.getJSONObject(i);
                        alarmName = feedObj.getString("alarmName");
                        monday = feedObj.getInt("monday");
                        tuesday = feedObj.getInt("tuesday");
                        wednesday = feedObj.getInt("wednesday");
                        thursday = feedObj.getInt("thursday");
                        friday = feedObj.getInt("friday");
                        saturday = feedObj.getInt("saturday");
                        sunday = feedObj.getInt("sunday");
                        fullWeek = feedObj.getInt("fullWeek");
                        noRepeat = feedObj.getInt("noRepeat");
                        hours = feedObj.getInt("hour");
                        minutes = feedObj.getInt("minutes");
                        alarmMode = feedObj.getInt("mode");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
