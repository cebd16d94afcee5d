/*
 * Robolectric tests that drive the alarm list and SetAlarmActivity against the real SQLiteHandler
 * database and the shadowed AlarmManager, then check rows through db.alarmsDetail and the Phone
 * helpers. Rows are seeded with db.addAlarm before startMain builds the list, and a row added
 * later shows only after a pause and resume. Expected times come from Phone.at, which counts days
 * from now.
 */
package com.zensavik.alarmclock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zensavik.alarmclock.CoreActivities.SetAlarmActivity;
import com.zensavik.alarmclock.HelpingStuff.AlarmsSettingClass;
import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm list, adding, editing, switching and deleting alarms, and the rules of
 * alarmTimeCalculator that they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SQLiteHandler db = new SQLiteHandler(context);
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws InterruptedException {
        Phone.hasTones();
        // Keeps expectations such as Phone.at(0, 23, 59) in the future and on the same date as the
        // code's own clock reading.
        Phone.pastTheDaysLastMinute();
    }

    @Test
    public void listShowsAlarmsNewestFirstInTwelveHourForm() {
        // Early is stored at hour 0, minute 5 under code 11 with no day set and the third argument
        // 1; the list shows it as 12:05 AM with the not_repeating icon.
        db.addAlarm("Early", 0, 1, 0, 5, 0, 11, 0, 0, 0, 0, 0, 0, 0, 5);
        // Noon is stored at hour 12 under code 22 with only Monday set, so it shows 12:30 PM, the
        // repeating icon and Monday alone active.
        db.addAlarm("Noon", 0, 0, 12, 30, 1, 22, 1, 0, 0, 0, 0, 0, 0, 5);
        // Switches code 11 off; its row is expected grey while Noon's row is expected red.
        db.updateAlarmState(11, 0);
        startMain();

        // Row 0 is Noon although it was added second, as the list puts the newest alarm first.
        View noon = row(0);
        assertEquals("Noon", text(noon, R.id.alarmTitleList));
        assertEquals("12:30 ", text(noon, R.id.timeValue));
        assertEquals("PM", text(noon, R.id.amPmValue));
        assertEquals(Color.rgb(244, 67, 54), ((ColorDrawable) noon.getBackground()).getColor());
        assertEquals(R.drawable.repeating, resId(noon, R.id.repeatingAlarmIcon));
        assertEquals(R.drawable.monday_active, resId(noon, R.id.repeatingMonday));
        assertEquals(R.drawable.friday_inactive, resId(noon, R.id.repeatingFriday));

        View early = row(1);
        assertEquals("12:05 ", text(early, R.id.timeValue));
        assertEquals("AM", text(early, R.id.amPmValue));
        assertEquals(Color.rgb(158, 158, 158), ((ColorDrawable) early.getBackground()).getColor());
        assertEquals(R.drawable.not_repeating, resId(early, R.id.repeatingAlarmIcon));
    }

    @Test
    public void addStoresSchedulesAndListsTheAlarm() throws Exception {
        startMain();
        // Adding starts SetAlarmActivity with no extras at all; the edit test starts it from a row
        // click instead.
        main.get().findViewById(R.id.addAlarm).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SetAlarmActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getExtras());

        SetAlarmActivity setAlarm = Robolectric.buildActivity(SetAlarmActivity.class, intent).setup().get();
        // 11:59 PM is stored as hour 23, minute 59, and since setUp waited out 23:59 that time is
        // still ahead, so the alarm is scheduled for today.
        pick(setAlarm, 11, 59, 1);
        setAlarm.findViewById(R.id.dropDown).performClick();
        setAlarm.findViewById(R.id.fullWeekID).performClick();
        // Picking calm mode stores mode 0; without a mode the save is refused, as the next test
        // shows.
        setAlarm.findViewById(R.id.calmMode).performClick();
        save(setAlarm);

        assertTrue(setAlarm.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));
        JSONObject row = onlyRow();
        assertEquals("Alarm", row.getString("alarmName"));
        assertEquals(23, row.getInt("hour"));
        assertEquals(59, row.getInt("minutes"));
        assertEquals(0, row.getInt("mode"));
        assertEquals(1, row.getInt("fullWeek"));
        assertEquals(0, row.getInt("noRepeat"));
        assertEquals(1, row.getInt("sunday"));
        assertEquals(Phone.at(0, 23, 59), Phone.alarmFor(row.getInt("pendingIntentCode")).triggerAtTime);

        // The new row appears only after pause and resume, and idle lets the list lay it out
        // before row(0) reads it.
        main.pause().resume();
        idle();
        assertEquals("11:59 ", text(row(0), R.id.timeValue));
        // With one row the notifier is hidden; the delete test sees it visible again once the list
        // is empty.
        assertEquals(View.GONE, main.get().findViewById(R.id.alarmNotifier).getVisibility());
    }

    @Test
    public void saveWithoutModeShowsSnackbarAndStoresNothing() throws Exception {
        SetAlarmActivity setAlarm = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        ((TextView) setAlarm.findViewById(R.id.alarmTitle)).setText("Gym");
        // No mode was picked, so save must stop at the snackbar with the activity left open.
        save(setAlarm);
        idle();

        TextView snackbar = (TextView) setAlarm.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Please Select One of the Modes.", snackbar.getText().toString());
        assertFalse(setAlarm.isFinishing());
        assertTrue(new JSONObject(db.alarmsDetail()).optBoolean("empty"));
    }

    @Test
    public void editReplacesTheAlarmUnderTheSameCode() throws Exception {
        // Work is stored at 7:00 with code 33, so its hour picker must open at 7.
        db.addAlarm("Work", 0, 1, 7, 0, 0, 33, 0, 0, 0, 0, 0, 0, 0, 5);
        startMain();
        row(0).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();

        SetAlarmActivity setAlarm = Robolectric.buildActivity(SetAlarmActivity.class, intent).setup().get();
        assertEquals("Update Alarm", setAlarm.getTitle().toString());
        assertEquals("Work", ((TextView) setAlarm.findViewById(R.id.alarmTitle)).getText().toString());
        assertEquals(7, ((NumberPicker) setAlarm.findViewById(R.id.hourPicker)).getValue());
        // Changing the time to 11:59 PM and saving must rewrite the one row, keep code 33 and the
        // name Work, and reschedule code 33 for 23:59 today.
        pick(setAlarm, 11, 59, 1);
        save(setAlarm);

        JSONObject row = onlyRow();
        assertEquals(33, row.getInt("pendingIntentCode"));
        assertEquals("Work", row.getString("alarmName"));
        assertEquals(23, row.getInt("hour"));
        assertEquals(59, row.getInt("minutes"));
        assertEquals(Phone.at(0, 23, 59), Phone.alarmFor(33).triggerAtTime);
    }

    @Test
    public void switchOffCancelsAndSwitchOnSchedulesByTheRowsOwnDays() throws Exception {
        // Monday, code 44, has only Monday set and Friday, code 55, only Friday; both are at
        // midnight.
        db.addAlarm("Monday", 0, 0, 0, 0, 0, 44, 1, 0, 0, 0, 0, 0, 0, 5);
        db.addAlarm("Friday", 0, 0, 0, 0, 0, 55, 0, 0, 0, 0, 1, 0, 0, 5);
        // The Monday alarm is scheduled first, so the test can see the switch cancel it.
        AlarmsSettingClass.setAlarm(context, 44, Phone.at(Phone.daysTo(Calendar.MONDAY), 0, 0), 0, "Monday");
        startMain();

        // Row 1 is Monday, the older row under the newest-first order.
        row(1).findViewById(R.id.alarmSwitch).performClick();
        assertEquals("Alarm Disabled.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Phone.storedAlarm(44).getInt("alarmState"));
        assertNull(Phone.alarmFor(44));

        idle();
        row(1).findViewById(R.id.alarmSwitch).performClick();
        assertEquals(1, Phone.storedAlarm(44).getInt("alarmState"));
        // Switched on again, the alarm is scheduled from its own Monday flag at next Monday
        // midnight; Phone.daysTo gives 7 on a Monday because midnight today has passed.
        assertEquals(Phone.at(Phone.daysTo(Calendar.MONDAY), 0, 0), Phone.alarmFor(44).triggerAtTime);
    }

    @Test
    public void deleteAsksFirstThenRemovesAndCancels() throws Exception {
        db.addAlarm("Nap", 0, 1, 15, 0, 0, 66, 0, 0, 0, 0, 0, 0, 0, 5);
        // Nap is scheduled for 15:00 tomorrow so the test can see whether deleting cancels it.
        AlarmsSettingClass.setAlarm(context, 66, Phone.at(1, 15, 0), 0, "Nap");
        startMain();

        row(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must leave both the row and the scheduled alarm in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(66, onlyRow().getInt("pendingIntentCode"));
        assertFalse(dialog.isShowing());
        assertTrue(Phone.alarmFor(66) != null);

        idle();
        row(0).performLongClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button removes the row, cancels code 66 and shows the empty-list notifier.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new JSONObject(db.alarmsDetail()).optBoolean("empty"));
        assertNull(Phone.alarmFor(66));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.alarmNotifier).getVisibility());
    }

    @Test
    public void alarmTimeCalculatorChoosesTheDay() {
        // Day flags are built around today's weekday, so the same expectations hold on any day the
        // test runs.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int[] todayOnly = new int[8];
        todayOnly[today] = 1;
        int[] todayAndInTwoDays = todayOnly.clone();
        // Sets the weekday two days on: for Friday, 6, the index is (6 + 1) % 7 + 1 = 1, Sunday;
        // for Saturday, 7, it is 2, Monday.
        todayAndInTwoDays[(today + 1) % 7 + 1] = 1;

        // 12 AM is midnight, always passed: a one-off goes to tomorrow, and so does a full week.
        assertEquals(Phone.at(1, 0, 0), calculate(12, 0, 0, 1, 0, new int[8]));
        assertEquals(Phone.at(1, 0, 0), calculate(12, 0, 0, 0, 1, new int[8]));
        // 12 PM is noon.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        // Noon is still ahead before 12:00, so a one-off goes off today then and tomorrow
        // afterwards.
        assertEquals(Phone.at(morning ? 0 : 1, 12, 0), calculate(12, 0, 1, 1, 0, new int[8]));
        // A time still ahead stays today when today is chosen or the week is full.
        assertEquals(Phone.at(0, 23, 59), calculate(11, 59, 1, 0, 1, new int[8]));
        assertEquals(Phone.at(0, 23, 59), calculate(11, 59, 1, 0, 0, todayAndInTwoDays));
        // A time passed today goes to the next chosen day, or to today a week later.
        assertEquals(Phone.at(2, 0, 0), calculate(12, 0, 0, 0, 0, todayAndInTwoDays));
        assertEquals(Phone.at(7, 0, 0), calculate(12, 0, 0, 0, 0, todayOnly));
    }

    /** days is indexed by Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday. */
    private long calculate(int hours, int minutes, int amPm, int noRepeat, int fullWeek, int[] days) {
        // The calculator takes Monday to Saturday and then Sunday, so days[1] goes last.
        return AlarmsSettingClass.alarmTimeCalculator(context, hours, minutes, amPm, noRepeat, fullWeek,
                days[2], days[3], days[4], days[5], days[6], days[7], days[1]);
    }

    private void startMain() {
        // setup runs create, start and resume; the idle that follows lets the list's rows be bound
        // before row() asks for them.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) main.get().findViewById(R.id.alarms_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resId(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void pick(SetAlarmActivity activity, int hour, int minute, int amPm) {
        ((NumberPicker) activity.findViewById(R.id.hourPicker)).setValue(hour);
        ((NumberPicker) activity.findViewById(R.id.minutePicker)).setValue(minute);
        ((NumberPicker) activity.findViewById(R.id.amPmPicker)).setValue(amPm);
    }

    private static void save(SetAlarmActivity activity) {
        // Saving goes through the menu handler with the set-alarm item, as a tap on that item
        // would.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_set_alarm));
    }

    private JSONObject onlyRow() throws Exception {
        JSONArray alarms = new JSONObject(db.alarmsDetail()).getJSONArray("Alarms");
        // Fails unless the table holds exactly one alarm, which the add and edit tests rely on to
        // show nothing was duplicated.
        assertEquals(1, alarms.length());
        return alarms.getJSONObject(0);
    }
}
