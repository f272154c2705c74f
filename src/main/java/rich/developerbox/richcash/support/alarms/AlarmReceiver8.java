package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.AlarmServiceOffer;

// Broadcast receiver for alarms.
public class AlarmReceiver8 extends BroadcastReceiver {
    /**
     * Extras on the incoming broadcast are dropped. AlarmServiceOffer is started with an intent
     * that carries only its component.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service. This won't start a new service if one is
        // already running. It just delivers the intent to it.
        Intent i = new Intent(context, AlarmServiceOffer.class);
        context.startService(i);

    }
}
