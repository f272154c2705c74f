package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.AlarmService24hr;

// Broadcast receiver for alarms.
public class AlarmReceiver24hr extends BroadcastReceiver {
    /**
     * The incoming intent and its extras are ignored. AlarmService24hr always receives a bare
     * intent when this alarm fires.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service. This won't start a new service if one is
        // already running. It just delivers the intent to it.
        Intent i = new Intent(context, AlarmService24hr.class);
        context.startService(i);

    }
}
