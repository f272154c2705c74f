/*
 * Alarms set through AlarmManager are cleared when the device reboots, so this receiver re-creates
 * them on boot. It checks for the boot action, starts AlarmService8, arms a single
 * AlarmReceiverPre broadcast and registers a daily repeating AlarmReceiver24hr broadcast.
 */
package rich.developerbox.richcash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rich.developerbox.richcash.support.alarms.AlarmReceiver24hr;
import rich.developerbox.richcash.support.alarms.AlarmReceiverPre;

/**
 * Restarts the app's service and schedules its alarms again after the device has booted.
 */
public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        // Only the boot action is handled; every other action leaves nothing scheduled.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {


            Intent intent1 = new Intent(context, AlarmService8.class);
            context.startService(intent1);

            // One-shot alarm for AlarmReceiverPre, one minute from now
            Intent intent2 = new Intent(context, AlarmReceiverPre.class);
            // A PendingIntent with the same component and request code elsewhere is the same one,
            // and FLAG_UPDATE_CURRENT updates it instead of creating a duplicate.
            PendingIntent pi2 = PendingIntent.getBroadcast(context, 1895, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (60 * 1000), pi2);



            Intent intent3 = new Intent(context, AlarmReceiver24hr.class);
            PendingIntent pi3 = PendingIntent.getBroadcast(context, 18952476, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am3 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The first run comes one day after boot and then about once a day; inexact timing
            // lets the system batch it with other alarms.
            am3.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi3);

        }


    }
}
