/*
 * Drives the calm and annoying settings tabs of MainActivity, SetAlarmActivity and the calm alarm
 * screen under Robolectric. Results are read back through SettingsClass, SQLiteHandler, toasts and
 * the AlarmManager shadow. The helpers switch the ViewPager to a tab and return its fragment's
 * view, pick a row in the latest dialog, and answer the ringtone picker with the fixed pickedTone
 * URI. Reopening MainActivity after saving checks that the tabs load their controls from the
 * stored settings.
 */
package com.zensavik.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.zensavik.alarmclock.CoreActivities.CalmModeAlarmDisplay;
import com.zensavik.alarmclock.CoreActivities.SetAlarmActivity;
import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;
import com.zensavik.alarmclock.HelpingStuff.SettingsClass;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calm- and annoying-mode settings, and the calm settings reaching a new alarm and the calm
 * alarm screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Returned as the picker's result in every pickTone call and compared with the saved tones.
     */
    private final Uri pickedTone = Uri.parse("content://media/internal/audio/media/2");

    @Before
    public void setUp() {
        Phone.hasTones();
        // Registers a 60000 ms length for pickedTone, so ShadowMediaPlayer accepts it if any code
        // plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, pickedTone), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void calmSettingsAreSavedShownAgainAndReachANewAlarm() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View tab = tab(main, 1);
        // By default snoozes are unlimited, so the count row is hidden, and the duration shows the
        // default 5 without padding.
        assertEquals(View.GONE, tab.findViewById(R.id.snooze_number_container).getVisibility());
        assertEquals("( 5 Minutes )", text(tab, R.id.snooze_duration_title_for_dialog_box));

        // Each click flips one switch from its default: vibration and shortening on, limited
        // snoozes.
        tab.findViewById(R.id.vibrateSwitch).performClick();
        tab.findViewById(R.id.snooze_duration_switch).performClick();
        tab.findViewById(R.id.snooze_limit_switch).performClick();
        // Turning the limit on reveals the count row that the next dialog is opened from.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.snooze_number_container).getVisibility());
        tab.findViewById(R.id.snooze_duration_container).performClick();
        pickInDialog(R.id.seven_minute_row);
        tab.findViewById(R.id.snooze_number_container).performClick();
        pickInDialog(R.id.three_snoozes_row);
        // Values picked in the dialogs are shown zero-padded to two digits; after a reload they
        // show as plain numbers.
        assertEquals("( 07 Minutes )", text(tab, R.id.snooze_duration_title_for_dialog_box));
        assertEquals("( 03 Times )", text(tab, R.id.number_of_snoozes_value_for_dialog_box));
        pickTone(main, tab, R.id.alarm_tone_container);
        tab.findViewById(R.id.save_calm_setting).performClick();
        // The calm toast ends in three dots and the annoying toast ends in one; each test checks
        // its own text.
        assertEquals("Settings Updated...", ShadowToast.getTextOfLatestToast());

        SettingsClass saved = Phone.savedSettings();
        assertEquals(1, saved.getVibration());
        assertEquals(1, saved.getDecreaseSnoozeDuration());
        assertEquals(0, saved.getUnlimitedSnoozes());
        assertEquals(7, saved.getSnoozeDuration());
        assertEquals(3, saved.getNumberOfSnoozes());
        assertEquals(pickedTone.toString(), saved.getCalmModeTone());

        // A new MainActivity shows the values it reads back from storage, not the widget state of
        // the first one.
        tab = tab(Robolectric.setupActivity(MainActivity.class), 1);
        assertTrue(((SwitchCompat) tab.findViewById(R.id.vibrateSwitch)).isChecked());
        assertTrue(((SwitchCompat) tab.findViewById(R.id.snooze_duration_switch)).isChecked());
        assertFalse(((SwitchCompat) tab.findViewById(R.id.snooze_limit_switch)).isChecked());
        assertEquals("( 7 Minutes )", text(tab, R.id.snooze_duration_title_for_dialog_box));
        assertEquals("( 3 Times )", text(tab, R.id.number_of_snoozes_value_for_dialog_box));

        SetAlarmActivity setAlarm = Robolectric.setupActivity(SetAlarmActivity.class);
        setAlarm.findViewById(R.id.calmMode).performClick();
        // Saving a calm-mode alarm copies the saved 7-minute snooze length into the alarm row.
        setAlarm.onOptionsItemSelected(new RoboMenuItem(R.id.action_set_alarm));
        // alarmsDetail returns JSON with an "Alarms" array; this test adds only one alarm, so
        // index 0 is that alarm.
        JSONObject alarm = new JSONObject(new SQLiteHandler(context).alarmsDetail()).getJSONArray("Alarms").getJSONObject(0);
        assertEquals(7, alarm.getInt("snoozeDuration"));
    }

    @Test
    public void annoyingSettingsKeepExactlyOneMethodAndSaveIt() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View tab = tab(main, 2);
        SwitchCompat draw = (SwitchCompat) tab.findViewById(R.id.draw_pattern_switch);
        SwitchCompat solve = (SwitchCompat) tab.findViewById(R.id.problem_solving_switch);
        SwitchCompat shake = (SwitchCompat) tab.findViewById(R.id.shake_device_switch);
        // No accelerometer feature is declared yet, so shaking cannot be chosen.
        assertFalse(shake.isEnabled());
        assertTrue(draw.isChecked());

        solve.performClick();
        assertTrue(solve.isChecked());
        assertFalse(draw.isChecked());
        assertFalse(shake.isChecked());
        // Clicking the checked switch again does not uncheck it, so exactly one method stays
        // chosen.
        solve.performClick();
        assertTrue(solve.isChecked());
        pickTone(main, tab, R.id.alarm_tone_container_annoying_mode);
        tab.findViewById(R.id.save_annoying_setting).performClick();
        assertEquals("Settings Updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Phone.savedSettings().getAnnoyingMethod());
        assertEquals(pickedTone.toString(), Phone.savedSettings().getAnnoyingModeTone());

        // Set before the next MainActivity is built, because the tab checks for the sensor when it
        // is created.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        tab = tab(Robolectric.setupActivity(MainActivity.class), 2);
        shake = (SwitchCompat) tab.findViewById(R.id.shake_device_switch);
        // The saved method 1 comes back checked after the reload.
        assertTrue(((SwitchCompat) tab.findViewById(R.id.problem_solving_switch)).isChecked());
        assertTrue(shake.isEnabled());
        shake.performClick();
        tab.findViewById(R.id.save_annoying_setting).performClick();
        // Shaking is stored as method 2.
        assertEquals(2, Phone.savedSettings().getAnnoyingMethod());
    }

    @Test
    public void savedSnoozeLimitsReachTheCalmAlarmScreen() {
        SettingsClass settings = Phone.savedSettings();
        settings.updateCalmMode(settings.getSettingsId(), 0, 0, 0, 3, 7, SQLiteHandler.DEFAULT_TONE);
        new SQLiteHandler(context).addAlarm("Calm", 0, 1, 7, 0, 0, 77, 0, 0, 0, 0, 0, 0, 0, 10);
        Intent ring = new Intent(context, CalmModeAlarmDisplay.class).putExtra("pendingIntentCode", 77);

        Activity display = Robolectric.buildActivity(CalmModeAlarmDisplay.class, ring).setup().get();
        // With limited snoozes the label shows the alarm's own 10 minutes and the saved count of
        // 3.
        assertEquals("Snooze For 10 Minutes.\n 3 Snoozes Left. ", text(display.getWindow().getDecorView(), R.id.snooze_text_view));

        settings.updateCalmMode(settings.getSettingsId(), 0, 0, 1, 3, 7, SQLiteHandler.DEFAULT_TONE);
        display = Robolectric.buildActivity(CalmModeAlarmDisplay.class, ring).setup().get();
        // With unlimited snoozes the label drops the count and shows the saved 7 minutes instead
        // of the alarm's 10.
        assertEquals("Snooze For 7 Minutes.", text(display.getWindow().getDecorView(), R.id.snooze_text_view));
        long before = System.currentTimeMillis();
        display.findViewById(R.id.snooze_text_view).performClick();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm snooze = shadowOf(alarmManager).getNextScheduledAlarm();
        // The snooze reuses the alarm's request code, 77.
        assertEquals(77, shadowOf(snooze.operation).getRequestCode());
        assertTrue(snooze.triggerAtTime >= before + 7 * 60000 && snooze.triggerAtTime <= System.currentTimeMillis() + 7 * 60000);
    }

    @Test
    public void anUpgradeMakesBothTablesAgain() {
        SQLiteHandler db = new SQLiteHandler(context);
        SQLiteDatabase database = db.getWritableDatabase();
        // Upgrading from version 1 to 2 rebuilds the tables on the open database.
        db.onUpgrade(database, 1, 2);
        database.close();
        // The settings read afterwards hold the default snooze length of 5.
        assertEquals(5, Phone.savedSettings().getSnoozeDuration());
    }

    /**
     * Uses the fragment at the same index as the page, so the fragment manager must list the
     * fragments in page order.
     */
    private static View tab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        // Idling lets the pager attach the page's fragment before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(position);
        return fragment.getView();
    }

    private static void pickInDialog(int rowId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(rowId).performClick();
        // Picking a row must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    private void pickTone(MainActivity main, View tab, int containerId) {
        tab.findViewById(containerId).performClick();
        // The container click must start the system ringtone picker for a result.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Delivers pickedTone through onActivityResult, as if the user had chosen it.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, pickedTone));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
