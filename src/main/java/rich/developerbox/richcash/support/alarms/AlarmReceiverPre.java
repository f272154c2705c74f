package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.AlarmServicePre;

// Broadcast receiver for alarms.
public class AlarmReceiverPre extends BroadcastReceiver {
    /**
     * The incoming intent's extras are ignored. AlarmServicePre is started with an empty intent
     * every time.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Start the service. This won't start a new service if one is
        // already running. It just delivers the intent to it.
        Intent i = new Intent(context, AlarmServicePre.class);
        context.startService(i);


    }
}
