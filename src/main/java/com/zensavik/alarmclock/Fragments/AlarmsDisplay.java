/*
 * Fragment showing the current date, a clock and the list of saved alarms, with controls to add,
 * toggle, edit and delete alarms. On view creation and on every resume, getAlarmsDetail reads all
 * alarms from SQLiteHandler as JSON and builds AlarmDetail rows with 12-hour times. setAdapter
 * then reverses the rows, attaches a fresh adapter and sets the status bar icon by whether any
 * alarm is active. Row clicks from RecyclerViewAdapter toggle the stored state and schedule or
 * cancel the alarm through AlarmsSettingClass. A row click opens SetAlarmActivity to edit, and a
 * long click asks before deleting. Every database and scheduling call identifies an alarm by its
 * pendingIntentCode. After each change, onResume is called directly to rebuild the list.
 */
package com.zensavik.alarmclock.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.TextView;

import com.zensavik.alarmclock.CoreActivities.SetAlarmActivity;
import com.zensavik.alarmclock.HelpingStuff.AlarmDetail;
import com.zensavik.alarmclock.HelpingStuff.AlarmsSettingClass;
import com.zensavik.alarmclock.HelpingStuff.RecyclerViewAdapter;
import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;
import com.zensavik.alarmclock.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmsDisplay extends Fragment implements RecyclerViewAdapter.ClickListener {

    private final static String TAG = AlarmsDisplay.class.getSimpleName();


    private TextClock timeDisplay;
    private TextView alarmNotifier;
    private TextView date;
    private RecyclerView alarmsList;
    private RecyclerView.LayoutManager layoutManager;
    private SQLiteHandler sqLiteHandler;
    private String alarmName;
    private int alarmID;
    /**
     * This and the fields through pendingIntentCode hold the values of the row currently being
     * parsed in getAlarmsDetail and are overwritten for each row.
     */
    private int monday;
    private int tuesday;
    private int wednesday;
    private int thursday;
    private int friday;
    private int saturday;
    private int sunday;
    private int fullWeek;
    private int noRepeat;
    private int hours;
    private int minutes;
    /**
     * Set per row by the 12-hour conversion: 0 means AM, 1 means PM.
     */
    private int amPm = 0;
    private int mode;
    private int pendingIntentCode;
    private int alarmState;
    /**
     * Backs the adapter, and the click handlers index into it by adapter position, so it must keep
     * the order setAdapter gives it.
     */
    private List<AlarmDetail> alarmsListForRecyclerView;
    private RecyclerViewAdapter recyclerViewAdapter;
    private FloatingActionButton addAlarm;

    @Override
    public void onResume() {
        super.onResume();
        // get current Date
        Calendar calendar = Calendar.getInstance();
        // Four or more M letters give the full month name, followed by a two-digit day and
        // four-digit year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMMMMMMM dd, yyyy");
        date.setText(simpleDateFormat.format(calendar.getTime()));
        // check if the user time is 24 hour digit and do the display as the user need it
        if (timeDisplay.is24HourModeEnabled()) {
            // Applies to the TextClock the format matching the device's 12- or 24-hour setting.
            timeDisplay.setFormat24Hour(timeDisplay.getFormat24Hour());
        } else {
            timeDisplay.setFormat12Hour(timeDisplay.getFormat12Hour());
        }

        // getAlarmsDetail only appends, so clearing first keeps a reload from duplicating rows.
        alarmsListForRecyclerView.clear();
        getAlarmsDetail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_alarms_display, container, false);
        timeDisplay = (TextClock) view.findViewById(R.id.timeDisplay);
        alarmNotifier = (TextView) view.findViewById(R.id.alarmNotifier);
        date = (TextView) view.findViewById(R.id.dateDisplay);
        // The list is created before the first load; onResume's clear relies on it existing.
        alarmsListForRecyclerView = new ArrayList<>();
        alarmsList = (RecyclerView) view.findViewById(R.id.alarms_list);
        layoutManager = new LinearLayoutManager(getActivity());
        alarmsList.setLayoutManager(layoutManager);
        // One handler serves every database call in this fragment.
        sqLiteHandler = new SQLiteHandler(getActivity());
        addAlarm = (FloatingActionButton) view.findViewById(R.id.addAlarm);
        addAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SetAlarmActivity.class));
            }
        });

        // The first load happens here, and onResume then clears and reloads it.
        getAlarmsDetail();

        return view;
    }

    // reads the alarms from the db as json and fills the list displayed to the user
    private void getAlarmsDetail() {
        // alarmsDetail returns a JSON string whose "empty" flag marks that there are no alarms.
        String alarms = sqLiteHandler.alarmsDetail();
        try {
            JSONObject jsonObject = new JSONObject(alarms);
            // optBoolean yields false when the key is missing, so such a result is treated as
            // having alarms.
            if (jsonObject.optBoolean("empty")) {
                alarmsList.setVisibility(View.GONE);
                alarmNotifier.setVisibility(View.VISIBLE);
            } else {
                alarmsList.setVisibility(View.VISIBLE);
                alarmNotifier.setVisibility(View.GONE);
                // On a malformed row the loop stops, but setAdapter below still runs with the rows
                // read so far.
                try {
                    JSONArray alarmsJsonArray = jsonObject.getJSONArray("Alarms");
                    for (int i = 0; i < alarmsJsonArray.length(); i++) {
                        JSONObject obj = alarmsJsonArray.getJSONObject(i);
                        alarmName = obj.getString("alarmName");
                        monday = obj.getInt("monday");
                        tuesday = obj.getInt("tuesday");
                        wednesday = obj.getInt("wednesday");
                        thursday = obj.getInt("thursday");
                        friday = obj.getInt("friday");
                        saturday = obj.getInt("saturday");
                        sunday = obj.getInt("sunday");
                        fullWeek = obj.getInt("fullWeek");
                        noRepeat = obj.getInt("noRepeat");
                        mode = obj.getInt("mode");
                        alarmState = obj.getInt("alarmState");
                        hours = obj.getInt("hour");
                        minutes = obj.getInt("minutes");
                        alarmID = obj.getInt("alarmId");
                        pendingIntentCode = obj.getInt("pendingIntentCode");

                        // Converts the stored 24-hour value to 12-hour form with amPm 0 for AM and
                        // 1 for PM: 0 becomes 12 AM, 9 stays 9 AM, 12 stays 12 PM, 15 becomes 3 PM.
                        if (hours == 0) {
                            hours = 12;
                            amPm = 0;
                        }else if (hours<12) {
                            amPm = 0;
                        } else if (hours == 12) {
                            amPm = 1;
                        } else if (hours>12){
                            amPm = 1;
                            hours = hours -12;
                        }

                        // Each row stores the converted 12-hour hour and its amPm flag, not the
                        // stored 24-hour value.
                        alarmsListForRecyclerView.add(new AlarmDetail(alarmID, alarmName, fullWeek, noRepeat, monday, tuesday, wednesday, thursday,
                                friday, saturday, sunday, hours, minutes, amPm, mode, alarmState, pendingIntentCode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only reached when alarms exist, so with no alarms the previous adapter stays
                // attached behind the hidden list.
                setAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // set adapter for the recyclerview
    private void setAdapter() {
        // Reverses in place so the last row returned by the database appears first; the list is
        // rebuilt before each call, so reversals don't accumulate.
        Collections.reverse(alarmsListForRecyclerView);
        // A new adapter is built on every load instead of notifying the old one.
        recyclerViewAdapter = new RecyclerViewAdapter(alarmsListForRecyclerView);
        recyclerViewAdapter.setClickListener(AlarmsDisplay.this);
        alarmsList.setAdapter(recyclerViewAdapter);

        // check if there is an active alarm. if their is, then display an icon in status bar
        boolean activeAlarm = sqLiteHandler.checkIfAlarmActive();
        // Recomputed on each load, so the icon follows whether any alarm in the database is on.
        if (activeAlarm){
            AlarmsSettingClass.setStatusBarIcon(getActivity(), true);
        }else {
            AlarmsSettingClass.setStatusBarIcon(getActivity(), false);
        }
    }

    @Override
    public void onItemClick(int position) {
        // here we are activating and deactivating the alarms in the db and also
        // cancel and start alarms

        int alarmState = alarmsListForRecyclerView.get(position).getState();
        int alarmPendingIntentCode = alarmsListForRecyclerView.get(position).getPendingIntentCode();
        // State 0 means off, so a click turns an off alarm on and an on alarm off.
        if (alarmState == 0) {
            sqLiteHandler.updateAlarmState(alarmPendingIntentCode, 1);
            int hours = alarmsListForRecyclerView.get(position).getHours();
            int min = alarmsListForRecyclerView.get(position).getMinutes();
            String title = alarmsListForRecyclerView.get(position).getAlarmName();
            int mode = alarmsListForRecyclerView.get(position).getMode();
            int amPm = alarmsListForRecyclerView.get(position).getAmPm();
            AlarmDetail alarm = alarmsListForRecyclerView.get(position);

            // Passes the 12-hour hour with its amPm flag plus the repeat flags, and receives the
            // time at which to schedule.
            long alarmTime = AlarmsSettingClass.alarmTimeCalculator(getActivity(), hours, min, amPm, alarm.getNoRepeat(), alarm.getFullWeek(), alarm.getMonday(), alarm.getTuesday(), alarm.getWednesday(), alarm.getThursday(), alarm.getFriday(), alarm.getSaturday(), alarm.getSunday());
            // The alarm is scheduled under its pendingIntentCode, which later cancels the same
            // alarm.
            AlarmsSettingClass.setAlarm(getActivity(), alarmPendingIntentCode, alarmTime, mode, title);
        } else {
            // The state is written before checkIfAlarmActive so the check already sees this alarm
            // as off and clears the icon when it was the last one on.
            sqLiteHandler.updateAlarmState(alarmPendingIntentCode, 0);
            boolean activeAlarm = sqLiteHandler.checkIfAlarmActive();
            if (!activeAlarm){
                AlarmsSettingClass.setStatusBarIcon(getActivity(), false);
            }
            AlarmsSettingClass.cancelAlarm(getActivity(), alarmPendingIntentCode, false);
        }
        // Calling onResume directly reloads the rows from the database and reapplies the icon
        // through setAdapter.
        onResume();
    }

    @Override
    public void onRowClick(int position) {
        int pendingIntentCode = alarmsListForRecyclerView.get(position).getPendingIntentCode();
        Intent intent = new Intent(getActivity(), SetAlarmActivity.class);
        intent.putExtra("updateAlarm", true);
        // The updateAlarm flag together with the code tells SetAlarmActivity which stored alarm to
        // edit.
        intent.putExtra("pendingIntentCode", pendingIntentCode);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position) {

        int alarmState = alarmsListForRecyclerView.get(position).getState();
        int pendingIntentCode = alarmsListForRecyclerView.get(position).getPendingIntentCode();
        // State and code are read now because the list may be rebuilt before the dialog is
        // answered.
        createDialog(alarmState, pendingIntentCode);

    }

    /**
     * Parameters are final so the anonymous button listener can use them.
     */
    private void createDialog(final int alarmState, final int pendingIntentCode){
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Alarm")
                .setMessage("Are you sure you want to remove this Alarm?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an alarm that is on is cancelled through AlarmsSettingClass; both
                        // branches then delete the database row.
                        if (alarmState == 0) {
                            sqLiteHandler.deleteAlarm(pendingIntentCode);
                        } else {
                            AlarmsSettingClass.cancelAlarm(getActivity(), pendingIntentCode, false);
                            sqLiteHandler.deleteAlarm(pendingIntentCode);
                        }
                        // Reloads the list so the deleted alarm disappears and the icon is
                        // recomputed.
                        onResume();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog and leaves the alarm untouched.
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.delete_alarm_icon)
                .show();
    }
}
