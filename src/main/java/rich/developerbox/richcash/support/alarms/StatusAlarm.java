/*
 * On each received broadcast, starts the Status service through an explicit intent that carries no
 * extras from the incoming one.
 */
package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.Status;

public class StatusAlarm  extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, Status.class);
        context.startService(i);
    }
}
