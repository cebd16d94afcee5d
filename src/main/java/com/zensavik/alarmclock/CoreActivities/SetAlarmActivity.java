/*
 * Runs the screen that creates a new alarm or edits a saved one. The screen has three pickers for
 * 12-hour time, a calm or annoying mode choice, seven day toggles with full-week and no-repeat
 * shortcuts, and a title field. All choices live in int fields shared by the click handler and the
 * helpers. The seven day flags are 0 or 1, and checkFullWeek and checkNotRepeat recompute fullWeek
 * and notRepeat from them after each change. In update mode the stored alarm is loaded from
 * SQLiteHandler and its 24-hour hour is turned into picker values. The toolbar's set action hands
 * the picker values to AlarmsSettingClass to compute and schedule the alarm, then
 * makeDataBaseEntry turns the hour back into 24-hour form, stores the row and closes the screen.
 */
package com.zensavik.alarmclock.CoreActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zensavik.alarmclock.HelpingStuff.AlarmsSettingClass;
import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;
import com.zensavik.alarmclock.HelpingStuff.SettingsClass;
import com.zensavik.alarmclock.R;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SetAlarmActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = SetAlarmActivity.class.getSimpleName();
    private CoordinatorLayout coordinatorLayout;
    private ImageButton calmMode, annoyingMode, dropDown, sundayButton, mondayButton, tuesdayButton,
            wednesdayButton, thursdayButton, fridayButton, saturdayButton;
    private RelativeLayout repeat;
    private NumberPicker hourPicker, minutePicker, amPmPicker;
    private Button fullWeekButton, noRepeatButton;
    private LinearLayout fullWeekButtonContainer, daysContainer;
    private EditText alarmTitle;
    private SQLiteHandler sqLiteHandler;
    /**
     * Day flags are 0 or 1. The defaults fullWeek 0 and notRepeat 1 match no day selected.
     * alarmMode 0 is calm and 1 is annoying; its start value of 3 means no mode is chosen yet, and
     * saving is refused while it is 3. hours, minutes and amPm hold picker-style 12-hour values
     * until makeDataBaseEntry converts them. alarmStateUpdate and pendingIntentCodeUpdate describe
     * the alarm being edited.
     */
    private int monday, tuesday, wednesday, thursday, friday, saturday, sunday, fullWeek = 0,
            notRepeat = 1, alarmMode = 3, hours, minutes, amPm, alarmStateUpdate, pendingIntentCodeUpdate;
    /**
     * isDisplaying tracks whether the repeat panel with the day buttons is expanded, so the
     * drop-down knows whether to open or close it.
     */
    private boolean updatingAlarm, isDisplaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // The alarm is loaded for editing only when both this flag is true and the code is not the
        // default 0, as checked further down in onCreate.
        updatingAlarm = intent.getBooleanExtra("updateAlarm", false);
        pendingIntentCodeUpdate = intent.getIntExtra("pendingIntentCode", 0);

        sqLiteHandler = new SQLiteHandler(this);

        calmMode = (ImageButton) findViewById(R.id.calmMode);
        annoyingMode = (ImageButton) findViewById(R.id.annoyingMode);
        dropDown = (ImageButton) findViewById(R.id.dropDown);
        alarmTitle = (EditText) findViewById(R.id.alarmTitle);

        hourPicker = (NumberPicker) findViewById(R.id.hourPicker);
        minutePicker = (NumberPicker) findViewById(R.id.minutePicker);
        amPmPicker = (NumberPicker) findViewById(R.id.amPmPicker);

        sundayButton = (ImageButton) findViewById(R.id.sundayID);
        mondayButton = (ImageButton) findViewById(R.id.mondayID);
        tuesdayButton = (ImageButton) findViewById(R.id.tuesdayID);
        wednesdayButton = (ImageButton) findViewById(R.id.wednesdayID);
        thursdayButton = (ImageButton) findViewById(R.id.thursdayID);
        fridayButton = (ImageButton) findViewById(R.id.fridayID);
        saturdayButton = (ImageButton) findViewById(R.id.saturdayID);

        fullWeekButton = (Button) findViewById(R.id.fullWeekID);
        noRepeatButton = (Button) findViewById(R.id.notRepeatID);

        repeat = (RelativeLayout) findViewById(R.id.repeatContainer);

        fullWeekButtonContainer = (LinearLayout) findViewById(R.id.fullWeekNoRepeatContainer);
        daysContainer = (LinearLayout) findViewById(R.id.daysContainer);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.setAlarmCoordinateLayout);

        // This is the same colour checkFullWeek and checkNotRepeat use for an unselected button.
        fullWeekButtonContainer.setBackgroundColor(Color.rgb(51,171,160));

        calmMode.setOnClickListener(this);
        annoyingMode.setOnClickListener(this);
        repeat.setOnClickListener(this);
        mondayButton.setOnClickListener(this);
        tuesdayButton.setOnClickListener(this);
        wednesdayButton.setOnClickListener(this);
        thursdayButton.setOnClickListener(this);
        fridayButton.setOnClickListener(this);
        saturdayButton.setOnClickListener(this);
        sundayButton.setOnClickListener(this);
        fullWeekButton.setOnClickListener(this);
        noRepeatButton.setOnClickListener(this);
        dropDown.setOnClickListener(this);

        AdView mAdView = (AdView) findViewById(R.id.lame_adds_for_set_alarm);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // This must run before any stored values are loaded. NumberPicker fits setValue into its
        // current min–max range, which starts at 0..0, so an earlier setValue would lose the
        // loaded hour and minute.
        setTimePicker();

        if (updatingAlarm && pendingIntentCodeUpdate != 0)
        {
            setValuesForUpdate(pendingIntentCodeUpdate);
            setTitle("Update Alarm");
        }
    }

    private void setValuesForUpdate(int pendingIntentCode)
    {
        // The result is parsed as a JSON object with an optional "empty" flag and an "Alarms"
        // array. optBoolean gives false when the key is absent, so a result without "empty" is
        // read as holding rows.
        String alarmSearchResult = sqLiteHandler.searchAlarm(pendingIntentCode);

        try
        {
            JSONObject jObject = new JSONObject(alarmSearchResult);

            boolean empty = jObject.optBoolean("empty");
            if (!empty)
            {
                JSONArray jArray = jObject.getJSONArray("Alarms");

                // Each row is applied to the same fields and views in turn, so if several rows
                // come back the last one decides what is shown.
                for (int i = 0; i < jArray.length(); i++)
                {
                    // A row missing a key throws at that key. Fields already copied from that row
                    // stay set, and the loop moves on to the next row.
                    try
                    {
                        JSONObject alarm = jArray.getJSONObject(i);

                        alarmTitle.setText(alarm.getString("alarmName"));
                        monday = alarm.getInt("monday");
                        tuesday = alarm.getInt("tuesday");
                        wednesday = alarm.getInt("wednesday");
                        thursday = alarm.getInt("thursday");
                        friday = alarm.getInt("friday");
                        saturday = alarm.getInt("saturday");
                        sunday = alarm.getInt("sunday");
                        fullWeek = alarm.getInt("fullWeek");
                        notRepeat = alarm.getInt("noRepeat");
                        alarmMode = alarm.getInt("mode");
                        alarmStateUpdate = alarm.getInt("alarmState");

                        // Stored as 24-hour time; convert to the 12-hour pickers
                        hours = alarm.getInt("hour");
                        minutes = alarm.getInt("minutes");
                        // Worked cases: stored 0 becomes 12 AM, 9 stays 9 AM, 12 becomes 12 PM,
                        // and 15 becomes 3 PM. amPm 0 and 1 are the indexes of "AM" and "PM" in
                        // the picker.
                        if (hours == 0)
                        {
                            hours = 12;
                            amPm = 0;
                        } else if (hours < 12)
                        {
                            amPm = 0;
                        } else if (hours == 12)
                        {
                            amPm = 1;
                        } else if (hours > 12)
                        {
                            amPm = 1;
                            hours = hours - 12;
                        }
                        hourPicker.setValue(hours);
                        minutePicker.setValue(minutes);
                        amPmPicker.setValue(amPm);

                        // Expands the repeat panel so the loaded day pattern is visible at once.
                        checkDaysValue();

                        // Only mode 0 lights the calm button; any other value, 1 included, lights
                        // the annoying button. The button not chosen keeps whatever image the
                        // layout gives it.
                        if (alarmMode == 0)
                        {
                            calmMode.setImageResource(R.drawable.calm_active);
                        } else
                        {
                            annoyingMode.setImageResource(R.drawable.annoying_active);
                        }

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the repeat panel and paints it from the current flags. notRepeat is checked first,
     * then fullWeek, then the single days. In the last branch only the active images are set, so a
     * day whose flag is 0 keeps its current image. The highlight colour used here, rgb(0,169,157),
     * is not one of the two colours the check helpers use.
     */
    private void checkDaysValue()
    {
        fullWeekButtonContainer.setVisibility(LinearLayout.VISIBLE);
        daysContainer.setVisibility(LinearLayout.VISIBLE);
        isDisplaying = true;

        if (notRepeat == 1)
        {
            noRepeatButton.setBackgroundColor(Color.rgb(0,169,157));
            mondayButton.setImageResource(R.drawable.monday_inactive);
            tuesdayButton.setImageResource(R.drawable.tuesday_inactive);
            wednesdayButton.setImageResource(R.drawable.wednesday_inactive);
            thursdayButton.setImageResource(R.drawable.tuesday_inactive);
            fridayButton.setImageResource(R.drawable.friday_inactive);
            saturdayButton.setImageResource(R.drawable.saturday_inactive);
            sundayButton.setImageResource(R.drawable.saturday_inactive);
        } else if (fullWeek == 1)
        {
            fullWeekButton.setBackgroundColor(Color.rgb(0,169,157));
            mondayButton.setImageResource(R.drawable.monday_active);
            tuesdayButton.setImageResource(R.drawable.tuesday_active);
            wednesdayButton.setImageResource(R.drawable.wednesday_active);
            thursdayButton.setImageResource(R.drawable.tuesday_active);
            fridayButton.setImageResource(R.drawable.friday_active);
            saturdayButton.setImageResource(R.drawable.saturday_active);
            sundayButton.setImageResource(R.drawable.saturday_active);
        } else
        {
            if (monday == 1)
            {
                mondayButton.setImageResource(R.drawable.monday_active);
            }
            if (tuesday == 1)
            {
                tuesdayButton.setImageResource(R.drawable.tuesday_active);
            }
            if (wednesday == 1)
            {
                wednesdayButton.setImageResource(R.drawable.wednesday_active);
            }
            if (thursday == 1)
            {
                thursdayButton.setImageResource(R.drawable.tuesday_active);
            }
            if (friday == 1)
            {
                fridayButton.setImageResource(R.drawable.friday_active);
            }
            if (saturday == 1)
            {
                saturdayButton.setImageResource(R.drawable.saturday_active);
            }
            if (sunday == 1)
            {
                sundayButton.setImageResource(R.drawable.saturday_active);
            }
        }
    }

    /**
     * Hours run from 1 to 12 and minutes from 0 to 59, shown with two digits, so 5 appears as
     * "05". The AM/PM picker stores 0 or 1 and shows the matching label.
     */
    private void setTimePicker()
    {
        setDividerColor(hourPicker, Color.rgb(0,150,136));
        setDividerColor(minutePicker, Color.rgb(0,150,136));
        setDividerColor(amPmPicker, Color.rgb(0,150,136));

        hourPicker.setMinValue(1);
        hourPicker.setMaxValue(12);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(new NumberPicker.Formatter()
        {
            @Override
            public String format(int i)
            {
                return String.format("%02d", i);
            }
        });
        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(1);
        amPmPicker.setDisplayedValues(new String[]{"AM", "PM"});
    }

    /**
     * Does nothing when the activity, its window or its decor view is null. Otherwise it asks the
     * input method service to hide the soft keyboard for the decor view's window, with no extra
     * flags.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    // Recolours the picker's selection divider through its private field
    private void setDividerColor(NumberPicker picker, int color)
    {
        // NumberPicker exposes no setter for the divider, so its declared fields are searched by
        // name. If no field has that name, the loop ends without a change and the picker keeps its
        // default divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pickerField : pickerFields)
        {
            if (pickerField.getName().equals("mSelectionDivider"))
            {
                // The field is private, so access has to be opened before the drawable can be
                // swapped. The loop stops after the first match.
                pickerField.setAccessible(true);
                try
                {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pickerField.set(picker, colorDrawable);
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // One listener serves every button on the screen and picks the action from the clicked
        // view's id.
        switch (v.getId())
        {
            // The repeat row and the arrow both toggle the panel. Closing it also clears every day
            // and sets no-repeat, so hiding the panel throws away any day selection. Opening it
            // goes through checkDaysValue, which sets isDisplaying back to true.
            case R.id.repeatContainer:
            case R.id.dropDown:
                if (isDisplaying)
                {
                    fullWeekButtonContainer.setVisibility(LinearLayout.GONE);
                    daysContainer.setVisibility(LinearLayout.GONE);
                    dropDown.setImageResource(R.drawable.show_more);
                    isDisplaying = false;

                    setDoNotRepeatFunctionality();
                } else
                {
                    checkDaysValue();
                    dropDown.setImageResource(R.drawable.show_less);
                }
                break;
            // All seven flags are set before the two checks run, so checkFullWeek sets fullWeek to
            // 1 and checkNotRepeat sets notRepeat to 0, with both buttons recoloured.
            case R.id.fullWeekID:
                monday = 1;
                tuesday = 1;
                wednesday = 1;
                thursday = 1;
                friday = 1;
                saturday = 1;
                sunday = 1;
                mondayButton.setImageResource(R.drawable.monday_active);
                tuesdayButton.setImageResource(R.drawable.tuesday_active);
                wednesdayButton.setImageResource(R.drawable.wednesday_active);
                thursdayButton.setImageResource(R.drawable.tuesday_active);
                fridayButton.setImageResource(R.drawable.friday_active);
                saturdayButton.setImageResource(R.drawable.saturday_active);
                sundayButton.setImageResource(R.drawable.saturday_active);

                checkFullWeek();
                checkNotRepeat();

                break;
            case R.id.notRepeatID:
                setDoNotRepeatFunctionality();
                break;
            // Each day button flips its flag and image, then both derived flags are recomputed.
            // The order of the two checks makes no difference because each reads only the day
            // flags. For example, with no day chosen, tapping Monday gives monday 1, fullWeek 0
            // and notRepeat 0.
            case R.id.mondayID:
                if (monday == 1)
                {
                    monday = 0;
                    mondayButton.setImageResource(R.drawable.monday_inactive);

                    checkNotRepeat();
                    checkFullWeek();
                } else
                {
                    monday = 1;
                    mondayButton.setImageResource(R.drawable.monday_active);

                    checkFullWeek();
                    checkNotRepeat();
                }
                break;
            case R.id.tuesdayID:
                if (tuesday == 1)
                {
                    tuesday = 0;
                    tuesdayButton.setImageResource(R.drawable.tuesday_inactive);

                    checkNotRepeat();
                    checkFullWeek();
                } else
                {
                    tuesday = 1;
                    tuesdayButton.setImageResource(R.drawable.tuesday_active);

                    checkFullWeek();
                    checkNotRepeat();
                }
                break;
            case R.id.wednesdayID:
                if (wednesday == 1)
                {
                    wednesday = 0;
                    wednesdayButton.setImageResource(R.drawable.wednesday_inactive);

                    checkNotRepeat();
                    checkFullWeek();
                } else
                {
                    wednesday = 1;
                    wednesdayButton.setImageResource(R.drawable.wednesday_active);

                    checkFullWeek();
                    checkNotRepeat();
                }
                break;
            case R.id.thursdayID:
                if (thursday == 1)
                {
                    thursday = 0;
                    thursdayButton.setImageResource(R.drawable.tuesday_inactive);

                    checkNotRepeat();
                    checkFullWeek();
                } else
                {
                    thursday = 1;
                    thursdayButton.setImageResource(R.drawable.tuesday_active);

                    checkFullWeek();
                    checkNotRepeat();
                }
                break;
            case R.id.fridayID:
                if (friday == 1)
                {
                    friday = 0;
                    fridayButton.setImageResource(R.drawable.friday_inactive);

                    checkNotRepeat();
                    checkFullWeek();
                } else
                {
                    friday = 1;
                    fridayButton.setImageResource(R.drawable.friday_active);

                    checkNotRepeat();
                    checkFullWeek();
                }
                break;
            case R.id.saturdayID:
                if (saturday == 1)
                {
                    saturday = 0;
                    saturdayButton.setImageResource(R.drawable.saturday_inactive);

                    checkNotRepeat();
                    checkFullWeek();
                } else
                {
                    saturday = 1;
                    saturdayButton.setImageResource(R.drawable.saturday_active);

                    checkNotRepeat();
                    checkFullWeek();
                }
                break;
            case R.id.sundayID:
                if (sunday == 1)
                {
                    sunday = 0;
                    sundayButton.setImageResource(R.drawable.saturday_inactive);

                    checkNotRepeat();
                    checkFullWeek();
                } else
                {
                    sunday = 1;
                    sundayButton.setImageResource(R.drawable.saturday_active);

                    checkNotRepeat();
                    checkFullWeek();
                }
                break;
            // Calm and annoying are exclusive: each case lights its own button, dims the other and
            // sets alarmMode to 0 or 1.
            case R.id.calmMode:
                annoyingMode.setImageResource(R.drawable.annoying_inactive);
                calmMode.setImageResource(R.drawable.calm_active);
                alarmMode = 0;
                break;
            case R.id.annoyingMode:
                alarmMode = 1;
                annoyingMode.setImageResource(R.drawable.annoying_active);
                calmMode.setImageResource(R.drawable.calm_inactive);
                break;
        }
    }

    /**
     * Clears every day and its image. fullWeek and notRepeat are set directly, and the checks that
     * follow work out the same values again while also setting the two button colours.
     */
    private void setDoNotRepeatFunctionality()
    {
        monday = 0;
        tuesday = 0;
        wednesday = 0;
        thursday = 0;
        friday = 0;
        saturday = 0;
        sunday = 0;
        fullWeek = 0;
        notRepeat = 1;
        mondayButton.setImageResource(R.drawable.monday_inactive);
        tuesdayButton.setImageResource(R.drawable.tuesday_inactive);
        wednesdayButton.setImageResource(R.drawable.wednesday_inactive);
        thursdayButton.setImageResource(R.drawable.tuesday_inactive);
        fridayButton.setImageResource(R.drawable.friday_inactive);
        saturdayButton.setImageResource(R.drawable.saturday_inactive);
        sundayButton.setImageResource(R.drawable.saturday_inactive);

        checkFullWeek();
        checkNotRepeat();
    }

    /**
     * fullWeek becomes 1 only when all seven flags are exactly 1. rgb(0,150,136) marks the button
     * as selected and rgb(51,171,160) as unselected.
     */
    private void checkFullWeek()
    {
        if (monday == 1 && tuesday == 1 && wednesday == 1 && thursday == 1 && friday == 1
                && saturday == 1 && sunday == 1)
        {
            fullWeek = 1;
            fullWeekButton.setBackgroundColor(Color.rgb(0, 150, 136));
        } else
        {
            fullWeek = 0;
            fullWeekButton.setBackgroundColor(Color.rgb(51,171,160));
        }
    }

    /**
     * notRepeat is 1 only when all seven flags are 0, with the same two colours as checkFullWeek.
     */
    private void checkNotRepeat()
    {
        if (monday == 0 && tuesday == 0 && wednesday == 0 && thursday == 0 && friday == 0
                && saturday == 0 && sunday == 0)
        {
            notRepeat = 1;
            noRepeatButton.setBackgroundColor(Color.rgb(0, 150, 136));
        } else
        {
            notRepeat = 0;
            noRepeatButton.setBackgroundColor(Color.rgb(51,171,160));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set_alarm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts as true so the set action counts as handled. Any other item, such as the home/up
        // arrow, is passed to the superclass.
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_set_alarm)
        {
            // In update mode, an alarm whose stored state is 1 is cancelled before the mode check.
            // So the cancel still happens when the snackbar below stops the save.
            if (updatingAlarm && alarmStateUpdate == 1)
            {
                AlarmsSettingClass.cancelAlarm(this, pendingIntentCodeUpdate, updatingAlarm);
            }
            // 3 is only the starting value, so this branch means no mode has been picked. When
            // editing, the loaded mode has already replaced it.
            if (alarmMode == 3)
            {
                Snackbar.make(coordinatorLayout, "Please Select One of the Modes.", Snackbar.LENGTH_SHORT)
                        .show();
            } else if (alarmMode == 0 || alarmMode == 1)
            {
                int pendingIntentCode;

                hours = hourPicker.getValue();
                minutes = minutePicker.getValue();
                amPm = amPmPicker.getValue();

                // A new request code is taken from the low 32 bits of the current time in
                // milliseconds, so it can be negative. Only new alarms use it.
                pendingIntentCode = (int) System.currentTimeMillis();

                // The calculator gets the 12-hour picker values with the AM/PM index, not 24-hour
                // time, along with the repeat flags.
                long alarmTime = AlarmsSettingClass.alarmTimeCalculator(this, hours, minutes, amPm, notRepeat, fullWeek,
                        monday, tuesday, wednesday, thursday, friday, saturday, sunday);

                String alarmTitleValue;
                // An empty title, or one of only spaces, is saved as "Alarm".
                if (alarmTitle.getText().toString().trim().isEmpty())
                {
                    alarmTitleValue = "Alarm";
                }
                else
                {
                    alarmTitleValue = alarmTitle.getText().toString().trim();
                }

                // An edited alarm is scheduled again under its stored code, so the schedule and
                // the stored row keep the same identifier.
                if (updatingAlarm)
                {
                    AlarmsSettingClass.setAlarm(this, pendingIntentCodeUpdate, alarmTime, alarmMode, alarmTitleValue);
                }
                else
                {
                    AlarmsSettingClass.setAlarm(this, pendingIntentCode, alarmTime, alarmMode, alarmTitleValue);
                }

                // The fresh code is passed even when editing, but makeDataBaseEntry uses
                // pendingIntentCodeUpdate in that case.
                makeDataBaseEntry(pendingIntentCode, alarmTitleValue);
            }
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Changes the hours field in place into 24-hour form, so it must run after the alarm time was
     * computed from the 12-hour value. Worked cases: 3 PM becomes 15, 12 PM stays 12, 12 AM
     * becomes 0, and 7 AM stays 7.
     */
    private void makeDataBaseEntry(int pendingIntentCode, String alarmTitleValue)
    {
        // Convert the 12-hour picker values back to 24-hour time for storage
        if (amPm == 1)
        {
           if (hours < 12) {
               hours += 12;
           }
        }
        else
        {
            if (hours == 12)
            {
                hours = 0;
            }
        }

        // Snooze length comes from the saved calm-mode settings and is stored with the alarm.
        SettingsClass settings = new SettingsClass(this);
        settings.setSettingsValues();
        int snoozeDuration = settings.getSnoozeDuration();

        // Editing is done by deleting the old row and adding a new one under the same code.
        // alarmStateUpdate is not among the values passed to addAlarm.
        if (updatingAlarm)
        {
            sqLiteHandler.deleteAlarm(pendingIntentCodeUpdate);
            sqLiteHandler.addAlarm(alarmTitleValue, fullWeek, notRepeat, hours, minutes,
                    alarmMode, pendingIntentCodeUpdate, monday, tuesday, wednesday, thursday,
                    friday, saturday, sunday, snoozeDuration);
        }
        else
        {
            sqLiteHandler.addAlarm(alarmTitleValue, fullWeek, notRepeat, hours, minutes,
                    alarmMode, pendingIntentCode, monday, tuesday, wednesday, thursday,
                    friday, saturday, sunday, snoozeDuration);

        }

        // Closes the screen after the row is written, which returns to the screen that opened it.
        finish();
    }

    // Hides the keyboard when touching outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Acts only when the focused view is an EditText that is not a webkit view, and only on
        // move or release events.
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit."))
        {
            int screenCoordinates[] = new int[2];
            v.getLocationOnScreen(screenCoordinates);
            // Screen coordinates are moved into the parent's coordinate space so they can be
            // compared with getLeft and getRight. Example: a field at screen x 100 with left 20
            // and right 220, touched at raw x 350, gives x = 350 + 20 - 100 = 270, which is
            // outside, so the keyboard is hidden.
            float x = ev.getRawX() + v.getLeft() - screenCoordinates[0];
            float y = ev.getRawY() + v.getTop() - screenCoordinates[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                hideKeyboard(this);
            }
        }
        // The event is always passed on, so taps and scrolls still reach their views whether or
        // not the keyboard was hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context so Calligraphy can apply its configured font to the text views it
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
