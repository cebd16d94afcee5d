/*
 * Stores alarms and a settings row in a local SQLite database and returns them to callers as JSON
 * strings. On first open the helper creates two tables and inserts one default settings row. Every
 * public method then opens the database, runs one query or write, and closes it before returning,
 * so the next call reopens it. Alarms are addressed by their pending intent code rather than their
 * id. Reads take columns by position, so the column order in the two CREATE strings must match the
 * cursor indices used by getSettings, searchAlarm, checkIfAlarmActive and alarmsDetail. dropTable
 * followed by createTable rebuilds empty tables without the default settings row.
 */
package com.zensavik.alarmclock.HelpingStuff;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "lame_studio";

    // Alarms table name
    private static final String TABLE_ALARM = "alarm_table";

    //Settings table name
    private static final String TABLE_SETTINGS = "settings_table";

    //General values

    public static final String DEFAULT_TONE = " defaultTone";

    //types
    private static final String INTEGER_TYPE = " INTEGER";
    /**
     * Type strings start with a space so they can be appended straight after a column name in the
     * CREATE strings.
     */
    private static final String TEXT_TYPE = " TEXT";

    //Alarm table keys
    public static final String KEY_ALARM_LABEL = " alarm_label";
    /**
     * Every column name starts with a space so concatenated SQL stays separated. getSettings also
     * uses these strings as its JSON keys, leading space included, for example " alarm_id".
     */
    public static final String KEY_ID = " alarm_id";
    public static final String KEY_HOUR = " hours";
    public static final String KEY_MINUTES = " minutes";
    public static final String KEY_STATE = " alarm_state";
    public static final String KEY_NO_REPEAT = " no_repeat";
    public static final String KEY_FULL_WEEK = " full_week";
    public static final String KEY_MONDAY = " monday";
    public static final String KEY_TUESDAY = " tuesday";
    public static final String KEY_WEDNESDAY = " wednesday";
    public static final String KEY_THURSDAY = " thursday";
    public static final String KEY_FRIDAY = " friday";
    public static final String KEY_SATURDAY = " saturday";
    public static final String KEY_SUNDAY = " sunday";
    public static final String KEY_MODE = " mode";
    public static final String KEY_TURN_NUMBER = " turn_number";
    public static final String KEY_PENDING_INTENT_CODE = " pending_intent_code";
    public static final String KEY_CALM_MODE_TONE = " calm_mode_tone";
    public static final String KEY_ANNOYING_MODE_TONE = " annoying_mode_tone";
    public static final String KEY_ANNOYING_METHOD = " annoying_method";
    public static final String KEY_VIBRATE = " vibrate";
    public static final String KEY_DECREASE_SNOOZE_DURATION = " decrease_snooze_duration";
    public static final String KEY_UNLIMITED_SNOOZES = " unlimited_snoozes";
    public static final String KEY_SNOOZE_DURATION = " snooze_duration";
    public static final String KEY_NUMBER_OF_SNOOZES = " number_of_snoozes";
    /**
     * This is the same text as KEY_SNOOZE_DURATION. The alarm table uses this constant and the
     * settings table uses the other, so both tables have a column named snooze_duration.
     */
    public static final String KEY_ALARM_SNOOZE_DURATION = " snooze_duration";

    private static final String COMMA_SEP = ",";
    private static final String PRIMARY_KEY = " PRIMARY KEY";
    /**
     * Set to true in the returned JSON when a query finds no rows, for example {"empty":true} from
     * getSettings.
     */
    private static final String KEY_EMPTY = "empty";

    //Create alarms table
    private static String CREATE_ALARM_TABLE = "CREATE TABLE " + TABLE_ALARM + " ( " +
            KEY_ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
            KEY_ALARM_LABEL + TEXT_TYPE + COMMA_SEP +
            KEY_FULL_WEEK + INTEGER_TYPE + COMMA_SEP +
            KEY_NO_REPEAT + INTEGER_TYPE + COMMA_SEP +
            KEY_HOUR + INTEGER_TYPE + COMMA_SEP +
            KEY_MINUTES + INTEGER_TYPE + COMMA_SEP +
            KEY_MONDAY + INTEGER_TYPE + COMMA_SEP +
            KEY_TUESDAY + INTEGER_TYPE + COMMA_SEP +
            KEY_WEDNESDAY + INTEGER_TYPE + COMMA_SEP +
            KEY_THURSDAY + INTEGER_TYPE + COMMA_SEP +
            KEY_FRIDAY + INTEGER_TYPE + COMMA_SEP +
            KEY_SATURDAY + INTEGER_TYPE + COMMA_SEP +
            KEY_SUNDAY + INTEGER_TYPE + COMMA_SEP +
            KEY_MODE + INTEGER_TYPE + COMMA_SEP +
            KEY_PENDING_INTENT_CODE + INTEGER_TYPE + COMMA_SEP +
            KEY_TURN_NUMBER + INTEGER_TYPE + COMMA_SEP +
            KEY_ALARM_SNOOZE_DURATION + INTEGER_TYPE + COMMA_SEP +
            KEY_STATE + INTEGER_TYPE +
            " ) ";

    //Create settings table

    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE " +
            TABLE_SETTINGS + " ( " +
            KEY_ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
            " " + KEY_CALM_MODE_TONE + TEXT_TYPE + COMMA_SEP +
            " " + KEY_ANNOYING_MODE_TONE + TEXT_TYPE + COMMA_SEP +
            " " + KEY_ANNOYING_METHOD + INTEGER_TYPE + COMMA_SEP +
            " " + KEY_VIBRATE + INTEGER_TYPE + COMMA_SEP +
            " " + KEY_DECREASE_SNOOZE_DURATION + INTEGER_TYPE + COMMA_SEP +
            " " + KEY_UNLIMITED_SNOOZES + INTEGER_TYPE + COMMA_SEP +
            " " + KEY_SNOOZE_DURATION + INTEGER_TYPE + COMMA_SEP +
            " " + KEY_NUMBER_OF_SNOOZES + INTEGER_TYPE + " " +
            " ) ";


    /**
     * SQLiteOpenHelper opens or creates the database file only on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The alarm table's column indices
        // run from id 0, label 1, full week 2, no repeat 3, hours 4, minutes 5, Monday to Sunday 6
        // to 12, mode 13, pending intent code 14, turn number 15, snooze duration 16, to state 17.
        db.execSQL(CREATE_ALARM_TABLE);
        db.execSQL(CREATE_TABLE_SETTINGS);

        ContentValues contentValuesSettings = new ContentValues();

        // The default row sets both tones to DEFAULT_TONE, snooze duration 5, number of snoozes 5,
        // unlimited snoozes 1 and the remaining flags 0. alarm_id is left out, so SQLite assigns
        // it, which in a new table is 1; the update methods need that id to change this row.
        contentValuesSettings.put(KEY_CALM_MODE_TONE, DEFAULT_TONE);
        contentValuesSettings.put(KEY_ANNOYING_MODE_TONE, DEFAULT_TONE);
        contentValuesSettings.put(KEY_VIBRATE, 0);
        contentValuesSettings.put(KEY_DECREASE_SNOOZE_DURATION, 0);
        contentValuesSettings.put(KEY_UNLIMITED_SNOOZES, 1);
        contentValuesSettings.put(KEY_SNOOZE_DURATION, 5);
        contentValuesSettings.put(KEY_NUMBER_OF_SNOOZES, 5);
        contentValuesSettings.put(KEY_ANNOYING_METHOD, 0);

        db.insert(TABLE_SETTINGS, null, contentValuesSettings);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
        // After both drops, onCreate rebuilds the tables and the default settings row. Stored
        // alarms and any changed settings are lost on every version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);


        // Create tables again
        onCreate(db);
    }

    /**
     * Reads only the first row of the settings table into a JSON object keyed by the column
     * constants. An empty table gives {"empty":true}.
     */
    public String getSettings() {


        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        JSONObject getSettingsJSON = new JSONObject();
        try{
            // Move to first row
            cursor.moveToFirst();
            // moveToFirst on an empty cursor just returns false; this count check keeps the code
            // from reading columns that are not there.
            if (cursor.getCount() > 0) {

                // Indices 0 to 8 follow the CREATE_TABLE_SETTINGS order: id, calm tone, annoying
                // tone, annoying method, vibrate, decrease snooze duration, unlimited snoozes,
                // snooze duration, number of snoozes.
                getSettingsJSON.put(KEY_ID, cursor.getInt(0));
                getSettingsJSON.put(KEY_CALM_MODE_TONE, cursor.getString(1));
                getSettingsJSON.put(KEY_ANNOYING_MODE_TONE, cursor.getString(2));
                getSettingsJSON.put(KEY_ANNOYING_METHOD, cursor.getInt(3));
                getSettingsJSON.put(KEY_VIBRATE, cursor.getInt(4));
                getSettingsJSON.put(KEY_DECREASE_SNOOZE_DURATION, cursor.getInt(5));
                getSettingsJSON.put(KEY_UNLIMITED_SNOOZES, cursor.getInt(6));
                getSettingsJSON.put(KEY_SNOOZE_DURATION, cursor.getInt(7));
                getSettingsJSON.put(KEY_NUMBER_OF_SNOOZES, cursor.getInt(8));

            } else {
                getSettingsJSON.put(KEY_EMPTY, true);
            }

        }catch (JSONException e){
            // A failed put is only logged, and the object built so far is still returned.
            e.printStackTrace();
        }

        // The cursor is closed before the database that produced it.
        cursor.close();
        db.close();
        return getSettingsJSON.toString();



    }

    /**
     * Overwrites the six calm-mode columns of the settings row with this id and leaves the
     * annoying-mode columns unchanged. The id is concatenated into the where clause, for example "
     * alarm_id = 1". If no row matches, nothing changes and no error is raised.
     */
    public void updateCalmSettings(int id, String calmModeTone, int vibrate,
                                   int decreaseSnoozeDuration, int unlimitedSnoozes,
                                   int snoozeDuration, int numberOfSnoozes){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_CALM_MODE_TONE, calmModeTone);
        cv.put(KEY_VIBRATE, vibrate);
        cv.put(KEY_SNOOZE_DURATION, snoozeDuration);
        cv.put(KEY_NUMBER_OF_SNOOZES, numberOfSnoozes);
        cv.put(KEY_UNLIMITED_SNOOZES, unlimitedSnoozes);
        cv.put(KEY_DECREASE_SNOOZE_DURATION, decreaseSnoozeDuration);

        db.update(TABLE_SETTINGS, cv, KEY_ID + " = " + id, null);
        db.close();
    }

    /**
     * Returns the number of rows changed, 0 when no settings row has this id, so callers can
     * detect a failed update.
     */
    public int updateAnnoyingSettings(int id, String annoyingModeTone, int annoyingMethod){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_ANNOYING_MODE_TONE, annoyingModeTone);
        cv.put(KEY_ANNOYING_METHOD, annoyingMethod);

        int affectedRows =  db.update(TABLE_SETTINGS, cv, KEY_ID + " = " + id, null);
        db.close();

        return affectedRows;
    }


    /**
     * Delete all tables
     * */
    public void dropTable() {
        // IF EXISTS makes repeated calls harmless. Until createTable runs, every query and write
        // in this class fails because its table is missing.
        SQLiteDatabase db = this.getWritableDatabase();

        // Drop all tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);

        db.close();

    }

    /**
     * Uses plain CREATE TABLE, so SQLite raises an error if either table still exists; call this
     * only after dropTable. Unlike onCreate, it inserts no default settings row, so getSettings
     * returns the empty marker afterwards.
     */
    public void createTable(){
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(CREATE_TABLE_SETTINGS);
        db.execSQL(CREATE_ALARM_TABLE);

        db.close();
    }

    /**
     * Inserts one alarm row. ContentValues is keyed by column, so the parameter order here does
     * not have to match the table's column order.
     */
    public void addAlarm(String alarmName, int fullWeek, int noRepeat, int hour, int minutes,
                         int mode, int pendingIntentCode, int monday, int tuesday, int wednesday,
                         int thursday, int friday, int saturday, int sunday, int snoozeDuration){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ALARM_LABEL, alarmName);
        values.put(KEY_FULL_WEEK, fullWeek);
        values.put(KEY_NO_REPEAT, noRepeat);
        values.put(KEY_HOUR, hour);
        values.put(KEY_MINUTES, minutes);
        values.put(KEY_MONDAY, monday);
        values.put(KEY_TUESDAY, tuesday);
        values.put(KEY_WEDNESDAY, wednesday);
        values.put(KEY_THURSDAY, thursday);
        values.put(KEY_FRIDAY, friday);
        values.put(KEY_SATURDAY, saturday);
        values.put(KEY_SUNDAY, sunday);
        values.put(KEY_MODE, mode);
        values.put(KEY_STATE, 1); //alarm is turned on by default
        // Other methods find alarms by this code. The schema does not make it unique, so rows with
        // the same code are updated and deleted together.
        values.put(KEY_PENDING_INTENT_CODE, pendingIntentCode);
        // A new alarm starts at turn number 0; updateAlarmForSnooze changes it later.
        values.put(KEY_TURN_NUMBER, 0);
        values.put(KEY_ALARM_SNOOZE_DURATION, snoozeDuration);

        // Inserting Row
        db.insert(TABLE_ALARM, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns {"Alarms":[{...}]} with camelCase keys for the first matching row, or
     * {"empty":true,"Alarms":[]} when none match. The int code is concatenated into the query as a
     * plain number.
     */
    public String searchAlarm(int pendingIntentCode){

        JSONArray getAlarmsJSONArray = new JSONArray();
        JSONObject getAlarmsJSONObject = new JSONObject();

        String selectQuery = "SELECT  * FROM " + TABLE_ALARM + " where " +
                " " + KEY_PENDING_INTENT_CODE + " = " + pendingIntentCode  ;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        c.moveToFirst();

        if (c.getCount()>0){

                JSONObject getAlarmsJSON = new JSONObject();

                try {
                    // Indices follow the CREATE_ALARM_TABLE order, not addAlarm's parameter order:
                    // mode is 13, pending intent code 14, turn number 15, snooze duration 16 and
                    // state 17.
                    getAlarmsJSON.put("alarmId", c.getInt(0));
                    getAlarmsJSON.put("alarmName", c.getString(1));
                    getAlarmsJSON.put("fullWeek", c.getInt(2));
                    getAlarmsJSON.put("noRepeat", c.getInt(3));
                    getAlarmsJSON.put("hour", c.getInt(4));
                    getAlarmsJSON.put("minutes", c.getInt(5));
                    getAlarmsJSON.put("monday", c.getInt(6));
                    getAlarmsJSON.put("tuesday", c.getInt(7));
                    getAlarmsJSON.put("wednesday", c.getInt(8));
                    getAlarmsJSON.put("thursday", c.getInt(9));
                    getAlarmsJSON.put("friday", c.getInt(10));
                    getAlarmsJSON.put("saturday", c.getInt(11));
                    getAlarmsJSON.put("sunday", c.getInt(12));
                    getAlarmsJSON.put("mode", c.getInt(13));
                    getAlarmsJSON.put("pendingIntentCode", c.getInt(14));
                    getAlarmsJSON.put("alarmTurnNumber", c.getInt(15));
                    getAlarmsJSON.put("snoozeDuration", c.getInt(16));
                    getAlarmsJSON.put("alarmState", c.getInt(17));

                    // Only the first matching row is added, even when more rows share the code.
                    getAlarmsJSONArray.put(getAlarmsJSON);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }else {
            try {
                getAlarmsJSONObject.put(KEY_EMPTY, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            // The "Alarms" key is added in both branches, so callers can always read the array,
            // which is empty when nothing matched.
            getAlarmsJSONObject.put("Alarms", getAlarmsJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        c.close();
        db.close();

        return getAlarmsJSONObject.toString();


    }

    /**
     * Checks whether any stored alarm is turned on
     * @return true if at least one alarm is active
     */
    public boolean checkIfAlarmActive(){

        // Returns true at the first row whose state column is exactly 1, and false for an empty
        // table or when no row has state 1.
        boolean checkIfAlarmActive = false;
        String selectQuery = "SELECT  * FROM " + TABLE_ALARM;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        c.moveToFirst();

        if (c.getCount()>0) {

            while (!c.isAfterLast()) {
                // Column 17 is the state column, the last one in CREATE_ALARM_TABLE.
                if (c.getInt(17) == 1) {
                    checkIfAlarmActive = true;
                    break;
                }
                c.moveToNext();
            }

        }else {
            checkIfAlarmActive = false;
        }

        c.close();
        db.close();

        return checkIfAlarmActive;

    }

    /**
     * Returns every alarm row, in the order the query yields them, in the same {"Alarms":[...]}
     * shape as searchAlarm. An empty table gives {"empty":true,"Alarms":[]}.
     */
    public String alarmsDetail() {

        JSONArray getAlarmsJSONArray = new JSONArray();
        JSONObject getAlarmsJSONObject = new JSONObject();

        String selectQuery = "SELECT * FROM " + TABLE_ALARM;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        if (c!=null && c.getCount()>0){

            c.moveToFirst();

            while (!c.isAfterLast()){

                JSONObject getAlarmsJSON = new JSONObject();

                try {
                    getAlarmsJSON.put("alarmId", c.getInt(0));
                    getAlarmsJSON.put("alarmName", c.getString(1));
                    getAlarmsJSON.put("fullWeek", c.getInt(2));
                    getAlarmsJSON.put("noRepeat", c.getInt(3));
                    getAlarmsJSON.put("hour", c.getInt(4));
                    getAlarmsJSON.put("minutes", c.getInt(5));
                    getAlarmsJSON.put("monday", c.getInt(6));
                    getAlarmsJSON.put("tuesday", c.getInt(7));
                    getAlarmsJSON.put("wednesday", c.getInt(8));
                    getAlarmsJSON.put("thursday", c.getInt(9));
                    getAlarmsJSON.put("friday", c.getInt(10));
                    getAlarmsJSON.put("saturday", c.getInt(11));
                    getAlarmsJSON.put("sunday", c.getInt(12));
                    getAlarmsJSON.put("mode", c.getInt(13));
                    getAlarmsJSON.put("pendingIntentCode", c.getInt(14));
                    getAlarmsJSON.put("alarmTurnNumber", c.getInt(15));
                    getAlarmsJSON.put("snoozeDuration", c.getInt(16));
                    getAlarmsJSON.put("alarmState", c.getInt(17));

                    getAlarmsJSONArray.put(getAlarmsJSON);

                    // Advancing here moves the loop forward; isAfterLast ends it after the last
                    // row.
                    c.moveToNext();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else {
            try {
                getAlarmsJSONObject.put(KEY_EMPTY, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            getAlarmsJSONObject.put("Alarms", getAlarmsJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        c.close();
        db.close();

        return getAlarmsJSONObject.toString();

    }

    /**
     * Removes every row with this code. An unknown code deletes nothing and raises no error.
     */
    public void deleteAlarm(int pendingIntentCode){

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ALARM, KEY_PENDING_INTENT_CODE + " = " + pendingIntentCode, null);
        db.close(); // Closing database connection
    }

    /**
     * Sets only the state column of the matching rows. checkIfAlarmActive counts a row as on only
     * when this value is 1.
     */
    public void updateAlarmState(int pendingIntentCode, int alarmState){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_STATE, alarmState);

        db.update(TABLE_ALARM, cv, KEY_PENDING_INTENT_CODE + " = " + pendingIntentCode, null);
        db.close();
    }

    /**
     * Overwrites the turn number and the alarm's own snooze duration column for the matching rows.
     * The snooze duration in the settings table is not touched.
     */
    public void updateAlarmForSnooze(int pendingIntentCode, int alarmTurnNumber, int snoozeDuration){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_TURN_NUMBER, alarmTurnNumber);
        cv.put(KEY_ALARM_SNOOZE_DURATION, snoozeDuration);

        db.update(TABLE_ALARM, cv, KEY_PENDING_INTENT_CODE + " = " + pendingIntentCode, null);
        db.close();
    }

}
