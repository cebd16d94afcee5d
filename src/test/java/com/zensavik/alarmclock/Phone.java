package com.zensavik.alarmclock;

import android.app.AlarmManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;
import com.zensavik.alarmclock.HelpingStuff.SettingsClass;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets the Robolectric device up as a phone has it: a default ringtone, and the media info of
 * that tone and of the default alarm sound, as the files on a phone would give. Also reads its
 * clock, its AlarmManager and what the app stored.
 */
public class Phone {

    static final Uri RINGTONE = Uri.parse("content://media/internal/audio/media/1");

    static void hasTones() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, RINGTONE.toString());
        for (Uri tone : new Uri[]{RINGTONE, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Expectations that count days from now must not see the date change: wait out 23:59. */
    static void pastTheDaysLastMinute() throws InterruptedException {
        while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) == 59) {
            Thread.sleep(1000);
        }
    }

    /** The alarm that AlarmManager holds for this code, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(int pendingIntentCode) {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == pendingIntentCode) {
                return alarm;
            }
        }
        return null;
    }

    /** The time in millis of hour:minute, days after today. */
    static long at(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Days from today to the next given weekday, 7 when it is today. */
    static int daysTo(int dayOfWeek) {
        int days = (dayOfWeek - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        return days == 0 ? 7 : days;
    }

    /** The alarm_table row stored under this code, as SQLiteHandler.searchAlarm gives it. */
    static JSONObject storedAlarm(int pendingIntentCode) throws JSONException {
        String found = new SQLiteHandler(RuntimeEnvironment.getApplication()).searchAlarm(pendingIntentCode);
        return new JSONObject(found).getJSONArray("Alarms").getJSONObject(0);
    }

    /** The settings_table row, loaded through SettingsClass. */
    static SettingsClass savedSettings() {
        SettingsClass settings = new SettingsClass(RuntimeEnvironment.getApplication());
        settings.setSettingsValues();
        return settings;
    }
}
