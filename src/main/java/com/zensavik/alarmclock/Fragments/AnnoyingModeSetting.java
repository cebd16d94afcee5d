/*
 * Shows and saves the annoying-mode alarm settings: which one of three dismissal methods is active
 * and which tone plays. onCreateView binds the views and loads stored values through a
 * SettingsClass object into the switches and the tone label. It then wires the listeners. A tone
 * chosen in the picker comes back through onActivityResult and is held in annoyingToneUri. Nothing
 * is written until the save button is tapped, which turns the switch states into annoyingMethod
 * and passes it, the tone and the loaded settingId to updateAnnoyingMode.
 */
package com.zensavik.alarmclock.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;
import com.zensavik.alarmclock.HelpingStuff.SettingsClass;
import com.zensavik.alarmclock.R;

public class AnnoyingModeSetting extends Fragment {
    private CoordinatorLayout coordinatorLayout;
    private SwitchCompat drawPatternSwitch;
    private TextView drawPatternTitle;
    private TextView solveProblemTitle;
    private SwitchCompat solveProblemSwitch;
    private TextView shakeDeviceTitle;
    private SwitchCompat shakeDeviceSwitch;
    private RelativeLayout alarmToneContainer;
    private TextView alarmToneNameTextView;
    private static final String TAG=AnnoyingModeSetting.class.getSimpleName();
    /**
     * Request code for the tone picker; onActivityResult acts only on a result carrying this same
     * code.
     */
    private int RING_TONE_CODE=121;

    /**
     * URI string of the chosen tone or the default-tone marker; it can be null after loading until
     * save or a pick replaces it.
     */
    private String annoyingToneUri;
    /**
     * annoyingMethod uses 0 for draw pattern, 1 for solve problem and 2 for shake, the same
     * numbering in getPreferencesValue and the save listener; settingId is loaded once and handed
     * back unchanged on save.
     */
    private int annoyingMethod,settingId;
    private ImageButton saveSettings;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private SettingsClass settingsObject;

    public AnnoyingModeSetting() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_annoying_mode_setting, container, false);

        coordinatorLayout=(CoordinatorLayout) view.findViewById(R.id.annoying_setting_root);
        alarmToneContainer=(RelativeLayout) view.findViewById(R.id.alarm_tone_container_annoying_mode);
        alarmToneNameTextView=(TextView) view.findViewById(R.id.alarm_tone_name_annoying_mode);
        drawPatternTitle=(TextView) view.findViewById(R.id.draw_pattern_title);
        drawPatternSwitch=(SwitchCompat) view.findViewById(R.id.draw_pattern_switch);
        solveProblemTitle=(TextView) view.findViewById(R.id.problem_solving_title);
        solveProblemSwitch=(SwitchCompat) view.findViewById(R.id.problem_solving_switch);
        shakeDeviceTitle=(TextView) view.findViewById(R.id.shake_device_title);
        shakeDeviceSwitch=(SwitchCompat) view.findViewById(R.id.shake_device_switch);
        saveSettings=(ImageButton) view.findViewById(R.id.save_annoying_setting);
        // getActivity() returns the host only once the fragment is attached, which holds by the
        // time onCreateView runs.
        settingsObject=new SettingsClass(getActivity());
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor=sharedPreferences.edit();


        //disable the shake option if the device has no accelerometer sensor
        boolean hasAccelerometer= getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        // setEnabled(false) only blocks taps; a stored method of 2 still checks this switch
        // programmatically in getPreferencesValue.
        if(!hasAccelerometer){
            shakeDeviceSwitch.setEnabled(false);
        }
        else {
            shakeDeviceSwitch.setEnabled(true);
        }

        //set the stored setting values to the elements
        getPreferencesValue();




        //make window to select   alarm tone
        alarmToneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,"Select Tone");
                // A null existing URI opens the picker with no tone preselected, even when a tone
                // is stored.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,(Uri)null);

                // Started from the fragment so the result is delivered to this fragment's
                // onActivityResult.
                startActivityForResult(intent,RING_TONE_CODE);

            }
        });

        //allow only one switch to be checked at a time
        drawPatternSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning one switch on turns the other two off. Each setChecked(false) fires that
                // switch's listener with false, and its else branch sees this switch still on and
                // does nothing, so the calls do not cascade.
                if(isChecked){
                    shakeDeviceSwitch.setChecked(false);
                    solveProblemSwitch.setChecked(false);
                }
                else {
                    // Turning off the only checked switch re-checks it, so tapping draw pattern
                    // off while the others are off leaves it on; changing method means turning
                    // another switch on.
                    if(!shakeDeviceSwitch.isChecked() && !solveProblemSwitch.isChecked()){
                        drawPatternSwitch.setChecked(true);
                    }
                }
            }
        });

        // Same rule as the draw pattern listener, applied to the problem switch.
        solveProblemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    drawPatternSwitch.setChecked(false);
                    shakeDeviceSwitch.setChecked(false);
                }
                else {
                    if(!drawPatternSwitch.isChecked() && !shakeDeviceSwitch.isChecked()){
                        solveProblemSwitch.setChecked(true);
                    }
                }
            }
        });

        // Same rule again for the shake switch.
        shakeDeviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    drawPatternSwitch.setChecked(false);
                    solveProblemSwitch.setChecked(false);
                }
                else {
                    if(!drawPatternSwitch.isChecked() && !solveProblemSwitch.isChecked()){
                        shakeDeviceSwitch.setChecked(true);
                    }
                }
            }
        });



        //save button on click listener
        saveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //put the current values of switches in their respective variables
                if(drawPatternSwitch.isChecked())
                    annoyingMethod=0;
                else if(solveProblemSwitch.isChecked())
                    annoyingMethod=1;
                else if(shakeDeviceSwitch.isChecked())
                    annoyingMethod=2;

                // A tone never loaded or picked is saved as the " defaultTone" marker.
                if(annoyingToneUri==null)
                    annoyingToneUri= SQLiteHandler.DEFAULT_TONE;

               // Because settingId comes from load time, the same stored settings entry that was
               // read is the one updated.
               settingsObject.updateAnnoyingMode(settingId,annoyingMethod,annoyingToneUri);
                Toast.makeText(getActivity(),"Settings Updated.",Toast.LENGTH_SHORT).show();


            }
        });



        return view;
    }
    //updates the elements' data
    private void getPreferencesValue(){
        //get the stored settings
        settingsObject.setSettingsValues();
        annoyingMethod=settingsObject.getAnnoyingMethod();
        annoyingToneUri=settingsObject.getAnnoyingModeTone();
        settingId=settingsObject.getSettingsId();


        //update UI according to retrieved data
        switch (annoyingMethod){
            case 0:
                drawPatternSwitch.setChecked(true);
                solveProblemSwitch.setChecked(false);
                shakeDeviceSwitch.setChecked(false);
                break;
            case 1:
                drawPatternSwitch.setChecked(false);
                solveProblemSwitch.setChecked(true);
                shakeDeviceSwitch.setChecked(false);
                break;
            case 2:
                drawPatternSwitch.setChecked(false);
                solveProblemSwitch.setChecked(false);
                shakeDeviceSwitch.setChecked(true);
                break;
        }

        // Null or the marker shows the title of the device's current default ringtone rather than
        // a stored tone.
        if(annoyingToneUri==null || annoyingToneUri.equals(SQLiteHandler.DEFAULT_TONE)){
            Uri ringtoneUri=RingtoneManager.getActualDefaultRingtoneUri(getActivity(),RingtoneManager.TYPE_RINGTONE);
            Ringtone ringtone=RingtoneManager.getRingtone(getActivity(),ringtoneUri);
            alarmToneNameTextView.setText(ringtone.getTitle(getContext()));
        }
        else {
            // Otherwise the stored string is parsed back into a URI to look up that tone's title.
            Ringtone ringtone=RingtoneManager.getRingtone(getActivity(),Uri.parse(annoyingToneUri));
            alarmToneNameTextView.setText(ringtone.getTitle(getActivity()));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results for other request codes are ignored, leaving annoyingToneUri
        // unchanged.
        if(resultCode== Activity.RESULT_OK && requestCode==RING_TONE_CODE){
            Uri uri=data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            Ringtone ringtone=RingtoneManager.getRingtone(getActivity(),uri);
            alarmToneNameTextView.setText(ringtone.getTitle(getActivity()));
            // The Ringtone is used only to read the title, and stop() is called on it afterwards.
            ringtone.stop();
            // A null picked URI is stored as the default-tone marker, so getPreferencesValue will
            // later show the system default title.
            if(uri!=null){
                // Kept only in this field; it reaches storage when save is tapped.
                annoyingToneUri=uri.toString();

            }
            else {
                annoyingToneUri=SQLiteHandler.DEFAULT_TONE;

            }

        }
    }
}
