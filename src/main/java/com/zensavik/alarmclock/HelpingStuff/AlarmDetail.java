package com.zensavik.alarmclock.HelpingStuff;

/**
 * One stored alarm as the alarm list shows it: hours in twelve hour form with amPm 0 for AM and 1
 * for PM, and the day flags, fullWeek and noRepeat as 0 or 1. The list finds a row by its
 * pendingIntentCode, so the table's alarmId is not kept.
 */
public class AlarmDetail {

    private String alarmName;
    private int fullWeek, noRepeat, monday, tuesday, wednesday, thursday, friday, saturday, sunday;
    private int hours, minutes, amPm, mode, state, pendingIntentCode;

    public AlarmDetail(int alarmId, String alarmName, int fullWeek, int noRepeat, int monday,
                       int tuesday, int wednesday, int thursday, int friday, int saturday,
                       int sunday, int hours, int minutes, int amPm, int mode, int state,
                       int pendingIntentCode) {
        this.alarmName = alarmName;
        this.fullWeek = fullWeek;
        this.noRepeat = noRepeat;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
        this.hours = hours;
        this.minutes = minutes;
        this.amPm = amPm;
        this.mode = mode;
        this.state = state;
        this.pendingIntentCode = pendingIntentCode;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public int getFullWeek() {
        return fullWeek;
    }

    public int getNoRepeat() {
        return noRepeat;
    }

    public int getMonday() {
        return monday;
    }

    public int getTuesday() {
        return tuesday;
    }

    public int getWednesday() {
        return wednesday;
    }

    public int getThursday() {
        return thursday;
    }

    public int getFriday() {
        return friday;
    }

    public int getSaturday() {
        return saturday;
    }

    public int getSunday() {
        return sunday;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getAmPm() {
        return amPm;
    }

    public int getMode() {
        return mode;
    }

    public int getState() {
        return state;
    }

    public int getPendingIntentCode() {
        return pendingIntentCode;
    }
}
