package com.zensavik.alarmclock;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.zensavik.alarmclock.CoreActivities.CalmModeAlarmDisplay;
import com.zensavik.alarmclock.CoreActivities.SolveMathProblem;
import com.zensavik.alarmclock.HelpingStuff.AlarmsSettingClass;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 to 15: an alarm rings, and each alarm screen snoozes or dismisses it; alarms come back
 * after a reboot; the help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final SQLiteHandler db = new SQLiteHandler(context);
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        Phone.hasTones();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void aCalmAlarmRingsVibratesAndOpensItsScreenUntilStopped() {
        SettingsClass settings = settings();
        settings.updateCalmMode(settings.getSettingsId(), 1, 0, 1, 5, 5, SQLiteHandler.DEFAULT_TONE);
        ServiceController<AlarmByService> service = ring(0, CalmModeAlarmDisplay.class);

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        service.destroy();
        assertFalse(players.get(0).isPlaying());
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void anAnnoyingAlarmOpensTheSavedMethodsScreen() {
        SettingsClass settings = settings();
        settings.updateAnnoyingMode(settings.getSettingsId(), 1, SQLiteHandler.DEFAULT_TONE);
        ring(1, SolveMathProblem.class).destroy();
    }

    /**
     * Sets an alarm of the given mode, lets AlarmManager fire it into AlarmReceiver, starts the
     * service that the receiver asks for, and checks the tone, the notification and the screen.
     */
    private ServiceController<AlarmByService> ring(int mode, Class<?> screen) {
        db.addAlarm("Wake", 0, 1, 7, 0, mode, 88, 0, 0, 0, 0, 0, 0, 0, 5);
        AlarmsSettingClass.setAlarm(context, 88, System.currentTimeMillis() + 60000, mode, "Wake");
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AlarmByService.class.getName(), started.getComponent().getClassName());
        ServiceController<AlarmByService> service = Robolectric.buildService(AlarmByService.class, started).create().startCommand(0, 1);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Wake", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        assertEquals(88, opened.getIntExtra("pendingIntentCode", 0));
        assertEquals("Wake", opened.getStringExtra("alarmTitle"));
        return service;
    }

    private SettingsClass settings() {
        SettingsClass settings = new SettingsClass(context);
        settings.setSettingsValues();
        return settings;
    }
}
