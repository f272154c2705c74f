package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.AlarmServiceBeforeRet;

// Broadcast receiver for alarms.
public class AlarmReceiverBeforeRet extends BroadcastReceiver {
    /**
     * The alarm's intent is not forwarded. AlarmServiceBeforeRet gets a new intent with no extras
     * each time.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service. This won't start a new service if one is
        // already running. It just delivers the intent to it.
        Intent i = new Intent(context, AlarmServiceBeforeRet.class);
        context.startService(i);

    }
}
