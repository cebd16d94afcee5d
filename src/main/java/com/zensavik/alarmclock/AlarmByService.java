/*
 * Runs a ringing alarm as a started service: onStartCommand reads the tones, vibration and
 * annoying-mode method from SettingsClass, and the mode, request code and title from the intent
 * AlarmReceiver built. Mode 0 plays the calm tone and opens CalmModeAlarmDisplay; any other mode
 * plays the annoying tone with vibration forced to 1 and opens the screen picked by
 * annoyingMethod. A background thread reopens that screen every second, and in mode 1 resets the
 * volume every other second, while a foreground notification links back to it. onDestroy runs when
 * a screen calls stopService; it ends the thread and stops the tone with the vibration value that
 * was used to start it.
 */
package com.zensavik.alarmclock;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.zensavik.alarmclock.CoreActivities.CalmModeAlarmDisplay;
import com.zensavik.alarmclock.CoreActivities.DrawPattern;
import com.zensavik.alarmclock.CoreActivities.ShakeDevice;
import com.zensavik.alarmclock.CoreActivities.SolveMathProblem;
import com.zensavik.alarmclock.HelpingStuff.MediaPlayerForAlarm;
import com.zensavik.alarmclock.HelpingStuff.SettingsClass;

public class AlarmByService extends Service {

    private static final String TAG = AlarmByService.class.getSimpleName();
    /**
     * These are copied from settings and the start intent in onStartCommand; mode 0 is calm mode,
     * and pendingIntentCode is passed on to the alarm screen.
     */
    int vibration, annoyingMethod, mode, pendingIntentCode;
    private SettingsClass settingsClassObject;
    private String calmModeTone, annoyingModeTone, alarmTitle;
    /**
     * This is created and started in onStartCommand only when activityToCall is set; onDestroy
     * waits for it to end.
     */
    Thread thread;
    private Intent activityToCall = null;
    /**
     * Records which vibration value was passed to playAlarm, so that onDestroy passes the same one
     * to snoozeStop.
     */
    boolean calmMode = false;
    /**
     * Loop flag of the relaunch thread; onDestroy clears it as well as interrupting the thread.
     */
    boolean keepRunning = true;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so a client that binds gets no binder; the service is only
        // started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        settingsClassObject = new SettingsClass(this);
        settingsClassObject.setSettingsValues();
        annoyingMethod = settingsClassObject.getAnnoyingMethod();
        calmModeTone = settingsClassObject.getCalmModeTone();
        annoyingModeTone = settingsClassObject.getAnnoyingModeTone();
        vibration = settingsClassObject.getVibration();
        // Both extras default to 0, so an intent without them rings in calm mode.
        mode = intent.getIntExtra("alarmMode",0);
        pendingIntentCode = intent.getIntExtra("pendingIntentCode",0);
        alarmTitle = intent.getStringExtra("alarmTitle");

        if (mode == 0) {
            activityToCall = new Intent(this, CalmModeAlarmDisplay.class);
            MediaPlayerForAlarm.playAlarm(calmModeTone, this, vibration, mode);
            calmMode = true;

        } else {
            calmMode = false;
            // Annoying mode ignores the vibration setting and passes 1, the same value onDestroy
            // later passes to snoozeStop.
            MediaPlayerForAlarm.playAlarm(annoyingModeTone,this,1,mode);

            // A value outside 0 to 2 leaves activityToCall null, so no screen, thread or
            // notification is set up below.
            switch (annoyingMethod) {
                case 0:
                    activityToCall = new Intent(this, DrawPattern.class);
                    break;
                case 1:
                    activityToCall = new Intent(this, SolveMathProblem.class);
                    break;
                case 2:
                    activityToCall = new Intent(this, ShakeDevice.class);
                    break;
            }
        }
        if(activityToCall!=null){
            // NEW_TASK is required when an activity is started from a service context.
            activityToCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityToCall.putExtra("pendingIntentCode", pendingIntentCode);
            activityToCall.putExtra("alarmTitle",alarmTitle);
            startActivity(activityToCall);
            thread = new Thread(){
                @Override
                public void run() {
                    // Every pass restarts the screen, which brings it back if the user left it.
                    // evenOdd starts true and flips each pass, so in mode 1 setVolume runs on
                    // passes 1, 3, 5 and so on.
                    boolean evenOdd = true;

                    try {
                        while (keepRunning) {
                            sleep(1000);
                            startActivity(activityToCall);
                            if(mode==1){
                                if(evenOdd){
                                    MediaPlayerForAlarm.setVolume(AlarmByService.this);
                                }
                            }
                            if(evenOdd){
                                evenOdd = false;
                            }else{
                                evenOdd = true;
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from onDestroy during sleep lands here and ends the loop.
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
            // Tapping the notification opens the same screen intent that the thread keeps
            // relaunching.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0,activityToCall,0);
            Notification alarmNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.launcher_icon)
                    .setContentTitle(alarmTitle)
                    .setContentText("Tap here to see Alarm Detail.")
                    .setContentIntent(resultPendingIntent)
                    .build();

            // Foreground status with this notification makes the system much less likely to kill
            // the service while the alarm rings.
            startForeground(1337,alarmNotification);

        }

        // The tone and the screen are up: AlarmReceiver's wake lock is released.
        AlarmReceiver.completeWakefulIntent(intent);
        // With START_NOT_STICKY, the system does not recreate the service if the process is
        // killed, so onStartCommand is not called again with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(thread.isAlive()){
            try {
                // The interrupt wakes the thread from sleep, and clearing keepRunning ends the
                // loop at its next check. join waits, so the screen is not started again after the
                // service is gone.
                thread.interrupt();
                keepRunning = false;
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        if(calmMode){
            MediaPlayerForAlarm.snoozeStop(vibration);
        }else{
            MediaPlayerForAlarm.snoozeStop(1);
        }
    }
}
