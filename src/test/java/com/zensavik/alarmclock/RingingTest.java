/*
 * Drives alarms end to end under Robolectric. Each test stores settings and alarms through
 * SettingsClass and SQLiteHandler, triggers the code under test through shadows of AlarmManager,
 * the main looper, services and activities, and reads the results back from those shadows and from
 * the database. The ring helper follows one alarm from AlarmsSettingClass.setAlarm, through the
 * fired alarm and the service it starts, to the screen that service opens. calmDisplay builds the
 * calm screen directly for the snooze tests. The player field is filled by a ShadowMediaPlayer
 * create listener registered in setUp.
 */
package com.zensavik.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.zensavik.alarmclock.CoreActivities.CalmModeAlarmDisplay;
import com.zensavik.alarmclock.CoreActivities.SolveMathProblem;
import com.zensavik.alarmclock.HelpingStuff.AlarmsSettingClass;
import com.zensavik.alarmclock.HelpingStuff.MediaPlayerForAlarm;
import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;
import com.zensavik.alarmclock.HelpingStuff.SettingsClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An alarm rings, the calm alarm screen snoozes or turns it off, and the alarms that are on are
 * set again after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Built with each test instance on the shared application context; every test adds its alarms
     * through it.
     */
    private final SQLiteHandler db = new SQLiteHandler(context);
    /**
     * Holds the most recent MediaPlayer any code created, and stays null until one is created, so
     * it is read only after ring has started the service.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        Phone.hasTones();
        // Robolectric calls this listener for every MediaPlayer created, so a later player would
        // replace the one the service rings with.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    @Test
    public void aCalmAlarmRingsVibratesAndOpensItsScreenUntilStopped() {
        // The chosen tone's file is gone: the default alarm sound rings instead.
        Uri deleted = Uri.parse("content://media/internal/audio/media/404");
        // Makes setting this URI as a data source throw IOException. ring's data-source check then
        // passes only if the code falls back to RingtoneManager's default alarm URI.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, deleted), new IOException("No such file"));
        SettingsClass settings = Phone.savedSettings();
        // Stores the deleted URI as the calm tone, with vibration on, which the vibrator
        // assertions below depend on.
        settings.updateCalmMode(settings.getSettingsId(), 1, 0, 1, 5, 5, deleted.toString());
        ServiceController<AlarmByService> service = ring(0, CalmModeAlarmDisplay.class);

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Destroying the service must stop both the looping player and the vibration.
        service.destroy();
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void anAnnoyingAlarmOpensTheSavedMethodsScreen() {
        SettingsClass settings = Phone.savedSettings();
        // Method 1 is the problem-solving switch in SettingsTest, so ring expects
        // SolveMathProblem. DEFAULT_TONE also ends on the default alarm URI that ring checks.
        settings.updateAnnoyingMode(settings.getSettingsId(), 1, SQLiteHandler.DEFAULT_TONE);
        // Destroyed straight away so the service stops; nothing else is checked.
        ring(1, SolveMathProblem.class).destroy();
    }

    @Test
    public void snoozeSetsTheAlarmAgainAndTurnOffSwitchesAOneOffAlarmOff() throws Exception {
        SettingsClass settings = Phone.savedSettings();
        // Snooze shortening is on (getDecreaseSnoozeDuration in SettingsTest), the snooze count is
        // limited, and 5 snoozes are allowed.
        settings.updateCalmMode(settings.getSettingsId(), 0, 1, 0, 5, 5, SQLiteHandler.DEFAULT_TONE);
        // The last argument, 10, is the alarm's own snooze length, which the label shows. All
        // seven day flags are 0.
        db.addAlarm("Calm", 0, 1, 7, 0, 0, 88, 0, 0, 0, 0, 0, 0, 0, 10);

        Activity display = calmDisplay();
        assertEquals("Snooze For 10 Minutes.\n 5 Snoozes Left. ", snoozeLabel(display).getText().toString());
        long before = System.currentTimeMillis();
        snoozeLabel(display).performClick();
        long trigger = Phone.alarmFor(88).triggerAtTime;
        // The snooze reads the clock between before and the current time, so the trigger must lie
        // within that window shifted by 10 minutes (600000 ms).
        assertTrue(trigger >= before + 10 * 60000 && trigger <= System.currentTimeMillis() + 10 * 60000);
        assertEquals(1, Phone.storedAlarm(88).getInt("alarmTurnNumber"));
        // Shortening is on, so each snooze takes a minute off: 10 becomes 9, and the turn count
        // goes from 0 to 1.
        assertEquals(9, Phone.storedAlarm(88).getInt("snoozeDuration"));
        assertStopped(display);

        display = calmDisplay();
        // The second ring shows the shortened 9 minutes and one snooze fewer: 5 − 1 = 4.
        assertEquals("Snooze For 9 Minutes.\n 4 Snoozes Left. ", snoozeLabel(display).getText().toString());
        display.findViewById(R.id.turn_alarm_off_button).performClick();
        // The alarm has no repeat days, so turning it off switches it off in the database as well.
        assertEquals(0, Phone.storedAlarm(88).getInt("alarmState"));
        assertStopped(display);
    }

    @Test
    public void snoozeIsHiddenOnceTurnsOrMinutesRunOut() {
        SettingsClass settings = Phone.savedSettings();
        settings.updateCalmMode(settings.getSettingsId(), 0, 1, 0, 3, 5, SQLiteHandler.DEFAULT_TONE);
        db.addAlarm("Calm", 0, 1, 7, 0, 0, 88, 0, 0, 0, 0, 0, 0, 0, 10);
        // Turn 2 of the 3 allowed, with minutes left, so the label shows.
        db.updateAlarmForSnooze(88, 2, 1);
        assertEquals(View.VISIBLE, snoozeLabel(calmDisplay()).getVisibility());
        // Turn 3 of 3 uses up the allowed snoozes.
        db.updateAlarmForSnooze(88, 3, 1);
        assertEquals(View.GONE, snoozeLabel(calmDisplay()).getVisibility());
        // A turn is left but the stored snooze minutes are 0, which hides the label too.
        db.updateAlarmForSnooze(88, 2, 0);
        assertEquals(View.GONE, snoozeLabel(calmDisplay()).getVisibility());
    }

    @Test
    public void turnOffSetsARepeatingAlarmForItsNextChosenDay() throws Exception {
        Phone.pastTheDaysLastMinute();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Indexed 1 to 7 by DAY_OF_WEEK, so slot 0 is never used.
        int[] todayOnly = new int[8];
        todayOnly[today] = 1;
        int[] todayAndInTwoDays = todayOnly.clone();
        // (today + 1) % 7 + 1 is the day two days later, wrapping past Saturday. For Saturday (7),
        // 8 % 7 + 1 = 2 is Monday; for Sunday (1), 3 is Tuesday.
        todayAndInTwoDays[(today + 1) % 7 + 1] = 1;
        // Code 1 repeats every day, code 2 repeats today and in two days, and code 3 repeats today
        // only.
        addRepeating(1, 1, new int[8]);
        addRepeating(2, 0, todayAndInTwoDays);
        addRepeating(3, 0, todayOnly);

        for (int code = 1; code <= 3; code++) {
            MediaPlayerForAlarm.stopAlarm(code, context);
        }
        // For the three codes: tomorrow, in two days, and a week later, when today comes round
        // again.
        long[] expected = {Phone.at(1, 6, 30), Phone.at(2, 6, 30), Phone.at(7, 6, 30)};
        for (int code = 1; code <= 3; code++) {
            // The seconds are set to 0 and the milliseconds are left as the clock's.
            long late = Phone.alarmFor(code).triggerAtTime - expected[code - 1];
            assertTrue(late >= 0 && late < 1000);
            // A repeating alarm stays on after it is turned off.
            assertEquals(1, Phone.storedAlarm(code).getInt("alarmState"));
        }
    }

    @Test
    public void bootSetsAgainTheAlarmsThatAreOn() throws Exception {
        Phone.pastTheDaysLastMinute();
        db.addAlarm("Mondays", 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 5);
        db.addAlarm("Passed", 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 5);
        db.addAlarm("Tonight", 0, 1, 23, 59, 1, 3, 0, 0, 0, 0, 0, 0, 0, 5);
        db.addAlarm("Off", 0, 1, 23, 59, 0, 4, 0, 0, 0, 0, 0, 0, 0, 5);
        // Alarm 4 is then switched off, so the boot receiver must leave it unscheduled.
        db.updateAlarmState(4, 0);

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the broadcast reach its receiver before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Phone.at(Phone.daysTo(Calendar.MONDAY), 0, 0), Phone.alarmFor(1).triggerAtTime);
        // The one-off alarm whose time has passed gets no AlarmManager entry and is switched off
        // in the database.
        assertNull(Phone.alarmFor(2));
        assertEquals(0, Phone.storedAlarm(2).getInt("alarmState"));
        assertEquals(Phone.at(0, 23, 59), Phone.alarmFor(3).triggerAtTime);
        assertNull(Phone.alarmFor(4));
        assertEquals(0, Phone.storedAlarm(4).getInt("alarmState"));
    }

    /**
     * Sets an alarm of the given mode, lets AlarmManager fire it into AlarmReceiver, starts the
     * service that the receiver asks for, and checks the tone, the notification and the screen.
     */
    private ServiceController<AlarmByService> ring(int mode, Class<?> screen) {
        db.addAlarm("Wake", 0, 1, 7, 0, mode, 88, 0, 0, 0, 0, 0, 0, 0, 5);
        // Scheduled a minute ahead; fireAlarm below delivers it at once instead of waiting for
        // that time.
        AlarmsSettingClass.setAlarm(context, 88, System.currentTimeMillis() + 60000, mode, "Wake");
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        // Delivers the fired PendingIntent's broadcast, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // The device stays awake from the alarm until the service has started.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock must be held between the broadcast and the service start.
        assertTrue(wakeLock.isHeld());

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AlarmByService.class.getName(), started.getComponent().getClassName());
        // The service does not start on its own here, so it is created from the recorded intent
        // and given start id 1.
        ServiceController<AlarmByService> service = Robolectric.buildService(AlarmByService.class, started).create().startCommand(0, 1);
        // Starting the service releases the wake lock the broadcast took.
        assertFalse(wakeLock.isHeld());
        assertEquals(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The tone loops until the service is destroyed.
        assertTrue(player.isLooping());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Wake", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The screen receives the alarm's request code and title, which it needs to find the alarm
        // again.
        assertEquals(88, opened.getIntExtra("pendingIntentCode", 0));
        assertEquals("Wake", opened.getStringExtra("alarmTitle"));
        return service;
    }

    /** days is indexed by Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday. */
    private void addRepeating(int code, int fullWeek, int[] days) {
        // addAlarm takes the days Monday first and Sunday last, so days[1] goes at the end.
        db.addAlarm("Repeating", fullWeek, 0, 6, 30, 0, code, days[2], days[3], days[4], days[5], days[6], days[7], days[1], 5);
    }

    private Activity calmDisplay() {
        Intent ring = new Intent(context, CalmModeAlarmDisplay.class).putExtra("pendingIntentCode", 88).putExtra("alarmTitle", "Calm");
        // setup runs create, start and resume without any service, so only the screen's own logic
        // is tested.
        return Robolectric.buildActivity(CalmModeAlarmDisplay.class, ring).setup().get();
    }

    private static TextView snoozeLabel(Activity display) {
        return (TextView) display.findViewById(R.id.snooze_text_view);
    }

    private static void assertStopped(Activity display) {
        assertTrue(display.isFinishing());
        // Both snooze and turn-off must finish the screen and stop AlarmByService.
        assertEquals(AlarmByService.class.getName(), shadowOf(display).getNextStoppedService().getComponent().getClassName());
    }
}
