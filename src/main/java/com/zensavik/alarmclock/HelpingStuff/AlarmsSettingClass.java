/*
 * Static helpers that turn a stored alarm into an AlarmManager registration. alarmTimeCalculator
 * converts a 12 hour time with an am/pm flag to 24 hours, chooses the date from the repeat and day
 * flags, shows a Toast with the time left and returns epoch milliseconds. Callers pass that value
 * to setAlarm, which wraps AlarmReceiver in a PendingIntent keyed by pendingIntentCode and
 * registers it. cancelAlarm rebuilds the same PendingIntent to remove it, and setStatusBarIcon
 * broadcasts whether an alarm is set.
 */
package com.zensavik.alarmclock.HelpingStuff;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.zensavik.alarmclock.AlarmReceiver;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

    public class AlarmsSettingClass {
        private static final String TAG = AlarmsSettingClass.class.getSimpleName();

        /**
         * Flags are 1 when selected; hours is 1 to 12 with amPm 1 for pm. The date starts as today
         * and is moved forward by whole days as the flags require; the Toast is shown on every
         * call.
         */
        public static long alarmTimeCalculator(Context context,int hours, int minutes,int amPm, int noRepeat, int fullWeek, int monday, int tuesday, int wednesday, int thursday, int friday, int saturday ,int sunday){

            //convert twelve hours time

            if(amPm == 1){
                // 7 pm becomes 19; 12 pm is not below 12 and stays 12 (noon).
                if(hours < 12){
                    hours+=12;
                }
            }else if(hours == 12){
                // 12 am becomes 0 (midnight); other am hours are already in 24 hour form.
                hours=0;
            }

            Calendar calendar = Calendar.getInstance();
            // The date fields still hold today, so only the time of day is replaced.
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Calendar deviceTime = Calendar.getInstance();
            // Zero or negative when today's alarm time is now or already past; the day choice
            // below depends on its sign.
            long timeDifference = calendar.getTimeInMillis() - deviceTime.getTimeInMillis();
            // Calendar numbers the days 1 for Sunday through 7 for Saturday, which the switch
            // cases below use.
            int currentDay = deviceTime.get(Calendar.DAY_OF_WEEK);


            if (noRepeat == 1 || fullWeek == 1){
                if (timeDifference <= 0){
                    // Example: at 22:00 an alarm for 7 am gives a negative difference, so it moves
                    // to 07:00 tomorrow.
                    calendar.add(Calendar.DAY_OF_MONTH,1);
                }
            }else{
                // A selected today keeps today's date while the time is still ahead. Otherwise each
                // case adds the days from today to the first selected day after it, checking days
                // in week order and ending at today a week later. If no day flag is set, the date
                // stays today even when the time has passed.
                switch (currentDay){
                    // Saturday. Example: with only monday set, sunday is skipped and 2 days are
                    // added, landing on Monday.
                    case 7:
                        if (saturday == 1 && timeDifference>0){
                            break;
                        }else if(sunday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }else if(monday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 2);
                        }else if(tuesday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 3);
                        }else if(wednesday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 4);
                        }else if(thursday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 5);
                        }else if (friday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 6);
                        }else if(saturday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 7);
                        }break;

                    // Friday. Example: friday and sunday set, 18:00 now and a 7 am alarm: the
                    // first test fails, saturday is unset, so 2 days are added for Sunday.
                    case 6:
                        if (friday == 1  && timeDifference>0){
                            break;
                            } else if (saturday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }else if(sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                            }else if(monday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                            }else if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 4);
                            }else if(wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 5);
                            }else if (thursday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 6);
                        }else if(friday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 7);
                        }break;

                        // Thursday. Example: with thursday set and the time still ahead, the break
                        // keeps today's date.
                        case 5:
                            if (thursday == 1  && timeDifference>0){
                                break;
                                } else if (friday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                                }else if(saturday == 1){
                                 calendar.add(Calendar.DAY_OF_MONTH, 2);
                                }else if(sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                                }else if(monday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 4);
                                }else if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 5);
                                }else if (wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 6);
                            }else if(thursday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                            }break;

                            // Wednesday. Example: only wednesday set and the time passed: every
                            // other day is unset, so 7 days are added for next Wednesday.
                            case 4:
                                if (wednesday == 1 && timeDifference>0){
                                    break;
                                } else if (thursday == 1){
                                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                                }else if(friday == 1){
                                     calendar.add(Calendar.DAY_OF_MONTH, 2);
                                }else if(saturday == 1){
                                    calendar.add(Calendar.DAY_OF_MONTH, 3);
                                }else if(sunday == 1){
                                    calendar.add(Calendar.DAY_OF_MONTH, 4);
                                }else if(monday == 1){
                                    calendar.add(Calendar.DAY_OF_MONTH, 5);
                                }else if (tuesday == 1){
                                    calendar.add(Calendar.DAY_OF_MONTH, 6);
                                }else if(wednesday == 1){
                                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                                }break;

                    // Tuesday. Example: with monday and thursday set, thursday is checked first
                    // and gives 2 days.
                    case 3:
                        if (tuesday == 1 && timeDifference>0){
                            break;
                        }else if(wednesday == 1){
                             calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }else if (thursday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 2);
                        }else if(friday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                        }else if(saturday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 4);
                        }else if(sunday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 5);
                        }else if(monday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 6);
                        }else if(tuesday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 7);
                        }break;

                    // Monday. Example: with only sunday set, 6 days are added.
                    case 2:
                        if (monday == 1 && timeDifference>0){
                            break;
                        }else if(tuesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }else if(wednesday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 2);
                        }else if(thursday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 3);
                        }else if(friday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 4);
                        }else if(saturday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 5);
                        }else if(sunday == 1){
                                calendar.add(Calendar.DAY_OF_MONTH, 6);
                        }else if(monday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 7);
                        }break;

                    // Sunday: the search starts at monday with 1 day and reaches sunday itself at
                    // 7.
                    case 1:
                        if (sunday == 1 && timeDifference>0){
                            break;
                        }else if(monday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }else if(tuesday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 2);
                        }else if(wednesday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 3);
                        }else if(thursday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 4);
                        }else if(friday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 5);
                        }else if (saturday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 6);
                        }else if(sunday == 1){
                            calendar.add(Calendar.DAY_OF_MONTH, 7);
                        }break;
                }
            }


            //show alarm time
            DateTime alarmTime = new DateTime(calendar.getTimeInMillis());
            // Both instants come from epoch milliseconds; the dayTime period type splits the gap
            // into days, hours and minutes without months or weeks, so 50 hours reads as 2 days
            // and 2 hours.
            DateTime now = new DateTime(System.currentTimeMillis());
            Period period = new Period(now, alarmTime, PeriodType.dayTime());
            int daysLeft = period.getDays();
            int hoursLeft = period.getHours();
            int minutesLeft = period.getMinutes();

            // The largest nonzero unit picks the message and seconds are dropped, so 59 seconds
            // ahead falls to the last message. A time already past, possible when no day flag is
            // set, gives negative parts and also ends there.
            if (daysLeft>0){
                Toast.makeText(context, "Alarm set for " +daysLeft+ " days, " +hoursLeft+ " hours and " +minutesLeft+ " minutes. ", Toast.LENGTH_SHORT).show();
            }else if (hoursLeft>0){
                Toast.makeText(context, "Alarm set for " +hoursLeft+ " hours and " +minutesLeft+ " minutes. ", Toast.LENGTH_SHORT).show();
            }else if (minutesLeft>0){
                Toast.makeText(context, "Alarm set for " +minutesLeft+ " minutes." , Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "Alarm set for less than a minute." , Toast.LENGTH_SHORT).show();
            }

            // This is the value setAlarm expects as timeToAlarm.
            return calendar.getTimeInMillis();
        }

        // set the alarm
        public static void setAlarm(Context context, int pendingIntentCode, long timeToAlarm, int alarmMode, String alarmTitle){
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The extras carry the code, mode and title to AlarmReceiver when the alarm fires.
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("pendingIntentCode",pendingIntentCode);
            intent.putExtra("alarmMode",alarmMode);
            intent.putExtra("alarmTitle",alarmTitle);
            // The request code is pendingIntentCode; with FLAG_UPDATE_CURRENT a later call with
            // the same code reuses the PendingIntent with new extras, and AlarmManager replaces
            // the earlier alarm for it, so each code has at most one pending alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingIntentCode,intent,PendingIntent.FLAG_UPDATE_CURRENT);

            // Before KitKat set fires at the exact time; from KitKat setExact is needed for exact
            // delivery, and from Marshmallow setExactAndAllowWhileIdle also fires while the device
            // dozes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeToAlarm, pendingIntent);
            } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeToAlarm, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeToAlarm, pendingIntent);
            }
            // Each registration also broadcasts the status bar flag as on.
            setStatusBarIcon(context,true);
        }

        /**
         * Sends only the alarmSet boolean with the ALARM_CHANGED action; callers pass false when
         * no alarm is left active.
         */
        public static void setStatusBarIcon(Context context,boolean enabled){
            Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
            intent.putExtra("alarmSet", enabled);
            context.sendBroadcast(intent);
        }

        /**
         * Rebuilds a PendingIntent with the same receiver and request code as setAlarm; intent
         * matching ignores extras, so it matches and AlarmManager drops that alarm. The database
         * is not touched, and updatingAlarm only picks the Toast text.
         */
        public static void cancelAlarm(Context context,int pendingIntentCode, boolean updatingAlarm){
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingIntentCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            if(updatingAlarm){
                Toast.makeText(context,"Alarm Updated.", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context,"Alarm Disabled.", Toast.LENGTH_SHORT).show();
            }
        }

}
