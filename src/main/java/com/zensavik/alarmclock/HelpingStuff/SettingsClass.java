/*
 * Loads the stored alarm settings from SQLiteHandler into fields and writes calm-mode or
 * annoying-mode changes back through it. Callers must call setSettingsValues before the getters,
 * or the getters return the Java defaults 0 and null. The update methods write straight to the
 * database and leave the fields alone, so setSettingsValues has to run again before the getters
 * show new values.
 */
package com.zensavik.alarmclock.HelpingStuff;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsClass {

    private static final String TAG = SettingsClass.class.getSimpleName();
    private Context context;
    private SQLiteHandler sqLiteHandler;

    /**
     * Row key that callers pass back into the update methods; it is filled from the JSON's KEY_ID.
     */
    private int settingsId;
    private int vibration;
    private int decreaseSnoozeDuration;
    private int snoozeDuration;
    private int numberOfSnoozes;
    private int unlimitedSnoozes;
    private String calmModeTone;
    private int annoyingMethod;
    private String annoyingModeTone;

    public SettingsClass(Context c) {
        this.context = c;
        // Each SettingsClass builds its own SQLiteHandler from the given Context.
        this.sqLiteHandler = new SQLiteHandler(c);
    }

    public void setSettingsValues() {
        // The settings come back as one JSON object string, which is parsed below.
        String settings = sqLiteHandler.getSettings();
        try {
            // getSettings keys the JSON by SQLiteHandler's KEY_ constants. If a read throws, the
            // trace is printed and the fields after it keep their old values.
            // settingsId is read last.
            JSONObject settingsObject = new JSONObject(settings);
            vibration = settingsObject.getInt(SQLiteHandler.KEY_VIBRATE);
            decreaseSnoozeDuration = settingsObject.getInt(SQLiteHandler.KEY_DECREASE_SNOOZE_DURATION);
            snoozeDuration = settingsObject.getInt(SQLiteHandler.KEY_SNOOZE_DURATION);
            numberOfSnoozes = settingsObject.getInt(SQLiteHandler.KEY_NUMBER_OF_SNOOZES);
            unlimitedSnoozes = settingsObject.getInt(SQLiteHandler.KEY_UNLIMITED_SNOOZES);
            calmModeTone = settingsObject.getString(SQLiteHandler.KEY_CALM_MODE_TONE);
            annoyingMethod = settingsObject.getInt(SQLiteHandler.KEY_ANNOYING_METHOD);
            annoyingModeTone = settingsObject.getString(SQLiteHandler.KEY_ANNOYING_MODE_TONE);
            settingsId = settingsObject.getInt(SQLiteHandler.KEY_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateCalmMode(int settingsId, int vibrate, int decreaseSnoozeDuration, int unlimitedSnoozes, int numberOfSnoozes, int snoozeDuration, String calmModeTone) {
        // The handler's parameters run in a different order from this method's: the tone comes
        // first and snoozeDuration comes before numberOfSnoozes. Keep that mapping when adding
        // fields.
        sqLiteHandler.updateCalmSettings(settingsId, calmModeTone, vibrate, decreaseSnoozeDuration, unlimitedSnoozes, snoozeDuration, numberOfSnoozes);
    }

    public void updateAnnoyingMode(int settingsId, int annoyingMethod, String annoyingModeTone) {
        // The handler takes the tone before the method, which is the reverse of this method's
        // order.
        sqLiteHandler.updateAnnoyingSettings(settingsId, annoyingModeTone, annoyingMethod);
    }

    /**
     * This stays 0 if the parse failed before the KEY_ID read.
     */
    public int getSettingsId() {
        return settingsId;
    }

    public int getVibration() {
        return vibration;
    }

    public int getDecreaseSnoozeDuration() {
        return decreaseSnoozeDuration;
    }

    public int getUnlimitedSnoozes() {
        return unlimitedSnoozes;
    }

    public int getNumberOfSnoozes() {
        return numberOfSnoozes;
    }

    public int getSnoozeDuration() {
        return snoozeDuration;
    }

    public int getAnnoyingMethod() {
        return annoyingMethod;
    }

    public String getCalmModeTone() {
        return calmModeTone;
    }

    public String getAnnoyingModeTone() {
        return annoyingModeTone;
    }

}
