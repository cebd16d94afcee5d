package com.zensavik.alarmclock;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Sets the Robolectric device up as a phone has it: a default ringtone, and the media info of
 * that tone and of the default alarm sound, as the files on a phone would give.
 */
public class Phone {

    static final Uri RINGTONE = Uri.parse("content://media/internal/audio/media/1");

    static void hasTones() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, RINGTONE.toString());
        for (Uri tone : new Uri[]{RINGTONE, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }
}
