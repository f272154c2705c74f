package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.AlarmServiceRetNew;

// Broadcast receiver for alarms.
public class AlarmReceiverRet extends BroadcastReceiver {
    /**
     * Nothing from the alarm's intent reaches AlarmServiceRetNew. It is started with a fresh
     * intent holding no extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

            // Start the service. This won't start a new service if one is
            // already running. It just delivers the intent to it.
            Intent i = new Intent(context, AlarmServiceRetNew.class);
            context.startService(i);


    }
}
