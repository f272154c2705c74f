/*
 * Receives an alarm broadcast and starts AlarmServiceMessageReader with a new explicit intent; no
 * extras from the incoming intent are copied.
 */
package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.AlarmServiceMessageReader;

// Broadcast receiver for alarms.
public class AlarmReceiverMessageReader extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, AlarmServiceMessageReader.class);
        context.startService(i);
    }
}
