/*
 * When the device finishes booting, reads every stored alarm as JSON from SQLiteHandler and
 * re-registers each one that is switched on, using AlarmsSettingClass to compute the ring time and
 * hand it to AlarmManager. A one-off alarm whose time today is already past is switched off in the
 * database instead of being rearmed. The database is read before anything is scheduled, and the
 * status bar broadcast comes last so it reflects any alarms switched off during the pass.
 */
package com.zensavik.alarmclock.HelpingStuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class AlarmsInformationOnReboot extends BroadcastReceiver {
        //Declare global variables
        private static final String TAG = AlarmsInformationOnReboot.class.getSimpleName();
        /**
         * Database helper, built fresh from the receiver's context on each boot broadcast and used
         * again at the end to recheck active alarms.
         */
        private SQLiteHandler sqLiteHandler;
        private boolean aliveAlarms;


        @Override
        public void onReceive(Context context, Intent intent) {

            // Any other action is ignored: nothing is read, rescheduled or broadcast.
            if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                sqLiteHandler = new SQLiteHandler(context);
                // When no alarm is active the JSON is never read, but the status bar broadcast at
                // the end still runs.
                aliveAlarms = sqLiteHandler.checkIfAlarmActive();

                if (aliveAlarms) {
                    String alarms = sqLiteHandler.alarmsDetail();
                    try {
                        // The text is expected as an object with an optional boolean "empty" and
                        // an array "Alarms"; optBoolean gives false when "empty" is missing, so
                        // the array is then read.
                        JSONObject obj = new JSONObject(alarms);

                        boolean empty = obj.optBoolean("empty");
                        Log.d(TAG, "Empty Result: " +empty);

                        if (!empty) {
                            try {
                                // This try wraps the whole loop, so a missing key in any row
                                // (getInt and getString throw) stops the rows after it from being
                                // rescheduled.
                                JSONArray feedArray = obj.getJSONArray("Alarms");

                                for (int i = 0; i < feedArray.length(); i++) {
                                    JSONObject feedObj = feedArray.getJSONObject(i);

                                    // Only rows with alarmState 1 are rearmed; switched-off alarms
                                    // stay unregistered with AlarmManager.
                                    if (feedObj.getInt("alarmState") == 1){
                                        String alarmName = feedObj.getString("alarmName");
                                        int monday = feedObj.getInt("monday");
                                        int tuesday = feedObj.getInt("tuesday");
                                        int wednesday = feedObj.getInt("wednesday");
                                        int thursday = feedObj.getInt("thursday");
                                        int friday = feedObj.getInt("friday");
                                        int saturday = feedObj.getInt("saturday");
                                        int sunday = feedObj.getInt("sunday");
                                        int fullWeek = feedObj.getInt("fullWeek");
                                        int noRepeat= feedObj.getInt("noRepeat");
                                        int mode = feedObj.getInt("mode");
                                        int hours = feedObj.getInt("hour");
                                        int minutes = feedObj.getInt("minutes");
                                        feedObj.getInt("alarmId");
                                        int pendingIntentCode = feedObj.getInt("pendingIntentCode");
                                        int amPm;
                                        Calendar calendar = Calendar.getInstance();

                                        // convert the stored 24 hour time to twelve hours with an am/pm flag
                                        if(hours == 0){
                                            // Worked example: stored 0 becomes 12 am, 9 stays 9
                                            // am, 15 becomes 3 pm, and 12 stays 12 pm.
                                            hours = 12;
                                            amPm = 0;
                                        }else if(hours<12){
                                            amPm = 0;
                                        }else if(hours>12){
                                            hours = hours - 12;
                                            amPm = 1;
                                        }else{
                                            amPm = 1;
                                        }

                                        if (noRepeat == 1){

                                            // Rebuilds the 24 hour value on today's date: 3 pm
                                            // gives 3 + 12 = 15, 12 am gives 0, 12 pm gives 0 + 12
                                            // = 12.
                                            calendar.set(Calendar.HOUR_OF_DAY, hours % 12 + (amPm == 1 ? 12 : 0));
                                            calendar.set(Calendar.MINUTE, minutes);
                                            calendar.set(Calendar.SECOND, 0);
                                            calendar.set(Calendar.MILLISECOND, 0);

                                            // A one-off alarm whose time today is now or already
                                            // gone is switched off in the database rather than
                                            // moved to tomorrow, so it does not ring after the
                                            // restart.
                                            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                                                sqLiteHandler.updateAlarmState(pendingIntentCode,0);
                                            } else {
                                                // The calculator turns the 12 hour time and day
                                                // flags back into epoch milliseconds and also shows
                                                // a Toast; setAlarm then registers it under the same
                                                // pendingIntentCode.
                                                long time = AlarmsSettingClass.alarmTimeCalculator(context,hours,minutes,amPm,noRepeat,fullWeek,monday,tuesday,wednesday,thursday,friday,saturday,sunday);
                                                AlarmsSettingClass.setAlarm(context,pendingIntentCode,time,mode,alarmName);
                                                AlarmsSettingClass.setStatusBarIcon(context,true);
                                            }
                                        }else{
                                            // Repeating and every-day alarms get their time from
                                            // the calculator, which chooses the next selected day
                                            // or tomorrow.
                                            long time = AlarmsSettingClass.alarmTimeCalculator(context,hours,minutes,amPm,noRepeat,fullWeek,monday,tuesday,wednesday,thursday,friday,saturday,sunday);
                                            AlarmsSettingClass.setAlarm(context,pendingIntentCode,time,mode,alarmName);
                                            AlarmsSettingClass.setStatusBarIcon(context,true);
                                        }

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "Alarms" +alarms);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Set once the alarms are rescheduled: one-off alarms switched off above may
                // leave none on.
                AlarmsSettingClass.setStatusBarIcon(context, sqLiteHandler.checkIfAlarmActive());
            }
        }

    }
