/*
 * Receives the scheduled alarm broadcast and hands it to AlarmByService, copying the title, mode
 * and request code into the service intent under the same keys that the service reads.
 */
package com.zensavik.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        int pendingIntentCode = intent.getIntExtra("pendingIntentCode",0);
        // Missing extras default to 0, which the service treats as calm mode.
        int mode = intent.getIntExtra("alarmMode",0);
        String alarmTitle = intent.getStringExtra("alarmTitle");
        Intent serviceIntent = new Intent(context,AlarmByService.class);
        serviceIntent.putExtra("alarmTitle",alarmTitle);
        serviceIntent.putExtra("alarmMode",mode);
        serviceIntent.putExtra("pendingIntentCode",pendingIntentCode);
        // The wake lock taken here keeps the device awake until AlarmByService has started.
        startWakefulService(context, serviceIntent);
    }
}
