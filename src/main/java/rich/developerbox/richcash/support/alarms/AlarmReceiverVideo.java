package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.AlarmServiceVideo;

// Broadcast receiver for alarms.
public class AlarmReceiverVideo extends BroadcastReceiver {
    /**
     * Extras on the firing alarm are dropped. AlarmServiceVideo always receives a new intent with
     * no extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

            // Start the service. This won't start a new service if one is
            // already running. It just delivers the intent to it.
            Intent i = new Intent(context, AlarmServiceVideo.class);
            context.startService(i);


    }
}
