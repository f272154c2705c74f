package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.AlarmService4;

// Broadcast receiver for alarms.
public class AlarmReceiver4 extends BroadcastReceiver {
    /**
     * Nothing from the firing alarm is passed on. AlarmService4 is started with an intent carrying
     * no extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service. This won't start a new service if one is
        // already running. It just delivers the intent to it.
        Intent i = new Intent(context, AlarmService4.class);
        context.startService(i);

    }
}
