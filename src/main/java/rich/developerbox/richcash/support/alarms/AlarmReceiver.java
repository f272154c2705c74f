package rich.developerbox.richcash.support.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.AlarmService;

// Broadcast receiver for alarms.
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the offer name from the intent
        String offerName = intent.getExtras().getString("namee");

        // The intent must carry extras. A missing "random" gives 0. Both values are passed on
        // under the keys "offername" and "randomnum".
        int randomNum =intent.getExtras().getInt("random");

        // Start the service. This won't start a new service if one is
        // already running. It just delivers the intent to it.
        Intent i = new Intent(context, AlarmService.class);
        i.putExtra("offername",offerName);
        i.putExtra("randomnum",randomNum);
        context.startService(i);

    }
}
