/*
 * Shows and saves the calm-mode alarm settings: vibration, decreasing snooze duration, unlimited
 * snoozes, maximum snooze count, snooze length and alarm tone. onCreateView binds the views and
 * attaches the listeners, then setValuesOfElements loads the stored values through a SettingsClass
 * object into fields and views. Dialog rows and the tone picker change only these fields and the
 * labels. The save button turns the switch states into 1 or 0 and passes every value, with the
 * loaded settingId, to updateCalmMode. Nothing reaches storage before save is tapped.
 */
package com.zensavik.alarmclock.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;
import com.zensavik.alarmclock.HelpingStuff.SettingsClass;
import com.zensavik.alarmclock.R;

public class CalmModeSetting extends Fragment {
    private static final String TAG = CalmModeSetting.class.getSimpleName();
    private RelativeLayout numberOfSnoozesContainer;
    private RelativeLayout snoozeDurationContainer;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat freeSnoozesSwitch;
    private ImageButton dropDown;
    private RelativeLayout alarmToneContainer;
    private TextView alarmToneNameTextView;
    private ImageButton saveSettings;
    private SettingsClass settingObject;
    /**
     * The three flags are stored as 1 for on and 0 for off. snoozeDuration is in minutes and
     * maxNumberOfSnoozes is a count; both come from the loaded values or a dialog row. settingId
     * is loaded once and handed back unchanged on save.
     */
    private int vibration,freeSnoozesValue,decreaseDuration,maxNumberOfSnoozes,snoozeDuration,settingId;
    /**
     * URI string of the chosen tone or the default-tone marker; it may be null after loading until
     * a pick or save replaces it.
     */
    private String calmModeTone;
    private SwitchCompat decreaseDurationSwitch;
    private TextView numberOfSnoozesTextView;
    private TextView snoozeDurationTextView;



    /**
     * Request code checked in onActivityResult to recognise the picker result.
     */
    private static int RING_TONE_CODE=1;
    public CalmModeSetting() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_calm_mode_setting, container, false);
        numberOfSnoozesContainer=(RelativeLayout) view.findViewById(R.id.snooze_number_container);
        numberOfSnoozesTextView=(TextView) view.findViewById(R.id.number_of_snoozes_value_for_dialog_box);
        snoozeDurationContainer=(RelativeLayout) view.findViewById(R.id.snooze_duration_container);
        snoozeDurationTextView=(TextView) view.findViewById(R.id.snooze_duration_title_for_dialog_box);

        vibrateSwitch=(SwitchCompat)view.findViewById(R.id.vibrateSwitch);
        decreaseDurationSwitch=(SwitchCompat) view.findViewById(R.id.snooze_duration_switch);
        freeSnoozesSwitch=(SwitchCompat) view.findViewById(R.id.snooze_limit_switch);
        // getActivity() is available here because onCreateView runs after the fragment is
        // attached.
        settingObject=new SettingsClass(getActivity());

        saveSettings=(ImageButton) view.findViewById(R.id.save_calm_setting);

        dropDown=(ImageButton) view.findViewById(R.id.drop_down_button_calm_mode);
        alarmToneNameTextView=(TextView) view.findViewById(R.id.alarm_tone_name);
        alarmToneContainer=(RelativeLayout) view.findViewById(R.id.alarm_tone_container);




        //select alarm tone
        alarmToneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,"Select Tone");
                // A null existing URI opens the picker with no tone preselected.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,(Uri)null);

                startActivityForResult(intent,RING_TONE_CODE);

            }
        });





        //hides or shows the number of snoozes element according to the switch state

        freeSnoozesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked hides the row for choosing the number of snoozes, and unchecked shows it
                // again. Because this listener is attached before setValuesOfElements runs, it
                // also fires when loading changes the switch state.
                if(isChecked)
                    numberOfSnoozesContainer.setVisibility(View.GONE);
                else
                    numberOfSnoozesContainer.setVisibility(View.VISIBLE);

            }
        });


        //on clicking save button

        saveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each switch maps to 1 or 0, the same encoding setValuesOfElements reads back
                // with == 1.
                if(vibrateSwitch.isChecked())
                    vibration=1;
                else
                    vibration=0;

                if(decreaseDurationSwitch.isChecked())
                    decreaseDuration=1;
                else
                    decreaseDuration=0;

                // maxNumberOfSnoozes is saved even when unlimited snoozes is on, so the last
                // chosen count is kept.
                if(freeSnoozesSwitch.isChecked())
                    freeSnoozesValue=1;
                else
                    freeSnoozesValue=0;

                // A tone never loaded or picked is saved as the " defaultTone" marker.
                if(calmModeTone==null)
                    calmModeTone=SQLiteHandler.DEFAULT_TONE;


                //update the stored calm mode settings
                settingObject.updateCalmMode(settingId,vibration,decreaseDuration,freeSnoozesValue,maxNumberOfSnoozes,snoozeDuration,calmModeTone);
                Toast.makeText(getActivity(), "Settings Updated...", Toast.LENGTH_SHORT).show();

            }
        });


        //handling the dialog for selection of snooze duration

        snoozeDurationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                // The inflated layout becomes the dialog's whole content; its rows act as the
                // choices.
                builder.setView(getActivity().getLayoutInflater().inflate(R.layout.snooze_duration_dialog,null));
                final AlertDialog alertDialog = builder.create();
                // show() must come before the findViewById calls below, because the dialog builds
                // its content view during show and the rows would be null before that.
                alertDialog.show();

                // Each row dismisses the dialog, sets snoozeDuration in minutes and rewrites the
                // label; the value is saved only when save is tapped.
                LinearLayout oneMinuteRow=(LinearLayout) alertDialog.findViewById(R.id.one_minute_row);
                LinearLayout threeMinutesRow=(LinearLayout) alertDialog.findViewById(R.id.three_minute_row);
                LinearLayout fiveMinutesRow=(LinearLayout) alertDialog.findViewById(R.id.five_minute_row);
                LinearLayout sevenMinutesRow=(LinearLayout) alertDialog.findViewById(R.id.seven_minute_row);
                LinearLayout tenMinutesRow=(LinearLayout) alertDialog.findViewById(R.id.ten_minute_row);
                LinearLayout fifteenMinutesRow=(LinearLayout) alertDialog.findViewById(R.id.fifteen_minute_row);


                //dialog's 1 minute row on click listener
                oneMinuteRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                        snoozeDuration=1;
                        // Single-digit values get a literal leading zero, so 1 shows as "( 01
                        // Minute )". setValuesOfElements writes loaded values without the zero, as
                        // "( 1 Minute )".
                        snoozeDurationTextView.setText("( 0"+snoozeDuration+" Minute )");

                    }
                });

                threeMinutesRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                        snoozeDuration=3;
                        // Plural label from 3 upward; 5 shows as "( 05 Minutes )".
                        snoozeDurationTextView.setText("( 0"+snoozeDuration+" Minutes )");
                    }
                });

                fiveMinutesRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                        snoozeDuration=5;
                        snoozeDurationTextView.setText("( 0"+snoozeDuration+" Minutes )");
                    }
                });

                sevenMinutesRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                        snoozeDuration=7;
                        snoozeDurationTextView.setText("( 0"+snoozeDuration+" Minutes )");
                    }
                });

                tenMinutesRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        snoozeDuration=10;
                        // Two-digit values 10 and 15 skip the padding zero, giving "( 10 Minutes
                        // )".
                        snoozeDurationTextView.setText("( "+snoozeDuration+" Minutes )");

                    }
                });


                fifteenMinutesRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                        snoozeDuration=15;
                        snoozeDurationTextView.setText("( "+snoozeDuration+" Minutes )");
                    }
                });
            }
        });

        //handling the dialog for selection of number of snoozes

        numberOfSnoozesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                builder.setView(getActivity().getLayoutInflater().inflate(R.layout.number_of_snoozes_dialog,null));
                final AlertDialog alertDialog=builder.create();
                // As in the duration dialog, show() precedes findViewById so that the rows exist.
                alertDialog.show();


                //dialog's layouts
                LinearLayout oneSnoozeRow=(LinearLayout) alertDialog.findViewById(R.id.one_snooze_row);
                LinearLayout threeSnoozesRow=(LinearLayout) alertDialog.findViewById(R.id.three_snoozes_row);
                LinearLayout fiveSnoozesRow=(LinearLayout) alertDialog.findViewById(R.id.five_snoozes_row);
                LinearLayout sevenSnoozesRow=(LinearLayout) alertDialog.findViewById(R.id.seven_snoozes_row);


                //on clicking the listeners

                oneSnoozeRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        maxNumberOfSnoozes=1;
                        // Singular "Time" only for a count of one, shown padded as "( 01 Time )".
                        numberOfSnoozesTextView.setText("( 0"+maxNumberOfSnoozes+" Time )");
                    }
                });

                threeSnoozesRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        maxNumberOfSnoozes=3;
                        // Counts above one use "Times", for example "( 03 Times )".
                        numberOfSnoozesTextView.setText("( 0"+maxNumberOfSnoozes+" Times )");
                    }
                });

                fiveSnoozesRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                        maxNumberOfSnoozes=5;
                        numberOfSnoozesTextView.setText("( 0"+maxNumberOfSnoozes+" Times )");
                    }
                });

                sevenSnoozesRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        maxNumberOfSnoozes=7;
                        numberOfSnoozesTextView.setText("( 0"+maxNumberOfSnoozes+" Times )");
                    }
                });

            }
        });


        //show the stored values in the elements of the fragment layout

        setValuesOfElements();

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any NullPointerException inside this block, including one from a null data intent, shows
        // a "No selection made." toast instead, and the tone field is left unchanged.
        try {
            // Cancelled picks and other request codes fall through without changes.
            if(resultCode== Activity.RESULT_OK && requestCode==RING_TONE_CODE){
                Uri uri=data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                Ringtone ringtone=RingtoneManager.getRingtone(getActivity(),uri);
                alarmToneNameTextView.setText(ringtone.getTitle(getActivity()));
                ringtone.stop();
                // A null picked URI becomes the default-tone marker, so the system default title
                // is shown on the next load.
                if(uri!=null){
                    // Held only in this field until save is tapped.
                    calmModeTone=uri.toString();

                }
                else {
                    calmModeTone=SQLiteHandler.DEFAULT_TONE;

                }

            }
        }
        catch (NullPointerException e){
            Toast.makeText(getActivity(), "No selection made.", Toast.LENGTH_SHORT).show();
        }
    }

    //set the retrieved data to the corresponding elements

    private void setValuesOfElements(){
        //loads the stored values into the fields of the SettingsClass object
        settingObject.setSettingsValues();
        // The fields are filled first, so save writes back the stored value for anything the user
        // does not touch.
        vibration=settingObject.getVibration();
        decreaseDuration=settingObject.getDecreaseSnoozeDuration();
        freeSnoozesValue=settingObject.getUnlimitedSnoozes();
        snoozeDuration=settingObject.getSnoozeDuration();
        maxNumberOfSnoozes=settingObject.getNumberOfSnoozes();
        calmModeTone=settingObject.getCalmModeTone();
        settingId=settingObject.getSettingsId();

        //now assign the values to corresponding elements
        if(vibration==1)
            vibrateSwitch.setChecked(true);
        else
            vibrateSwitch.setChecked(false);

        // Only an exact 1 counts as on; any other stored value leaves the switch off.
        if(decreaseDuration==1)
            decreaseDurationSwitch.setChecked(true);
        else
            decreaseDurationSwitch.setChecked(false);

        // Loaded durations show without a leading zero, and the singular is used only for 1, so 5
        // shows as "( 5 Minutes )".
        if(snoozeDuration==1)
            snoozeDurationTextView.setText("( "+snoozeDuration+" Minute )");
        else
            snoozeDurationTextView.setText("( "+snoozeDuration+" Minutes )");

        // Visibility is set explicitly because this method runs after the listeners are attached,
        // and setChecked fires the freeSnoozesSwitch listener only when the state actually changes.
        if(freeSnoozesValue==1){
            // With unlimited snoozes on, the count label is not refreshed and keeps the layout's
            // text until a count is picked in the dialog.
            numberOfSnoozesContainer.setVisibility(View.GONE);

            freeSnoozesSwitch.setChecked(true);
        }
        else {
            numberOfSnoozesContainer.setVisibility(View.VISIBLE);
            // The count label is set only when the count row is visible, using "Time" for exactly
            // one.
            if(maxNumberOfSnoozes==1)
                numberOfSnoozesTextView.setText("( "+maxNumberOfSnoozes+" Time )");
            else
                numberOfSnoozesTextView.setText("( "+maxNumberOfSnoozes+" Times )");
            freeSnoozesSwitch.setChecked(false);
        }


        //for ringtone
        if(calmModeTone==null || calmModeTone.equals(SQLiteHandler.DEFAULT_TONE)){
            // Null or the marker shows the device's current default ringtone title.
            Uri ringtoneUri=RingtoneManager.getActualDefaultRingtoneUri(getActivity(),RingtoneManager.TYPE_RINGTONE);
            Ringtone ringtone=RingtoneManager.getRingtone(getActivity(),ringtoneUri);
            alarmToneNameTextView.setText(ringtone.getTitle(getContext()));



        }
        else {
            // Otherwise the stored string is parsed back into a URI to look up that tone's title.
            Ringtone ringtone=RingtoneManager.getRingtone(getActivity(),Uri.parse(calmModeTone));
            alarmToneNameTextView.setText(ringtone.getTitle(getActivity()));
        }

    }


}
