/*
 * Handles each incoming intent on the IntentService worker thread. It first clears the alarm that
 * targets AlarmReceiverVideo. Then, while the hour_count preference is 0, it posts a "Video Ads
 * Available" notification and re-arms that alarm 30 minutes ahead. The three_notification counter
 * in QuickstartPreferences caps this at three notifications, because the counter is saved only
 * when its incremented value is at most 3. The cancel and the re-arm both use request code
 * 23434123, so they address the same PendingIntent.
 */
package rich.developerbox.richcash;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.alarms.AlarmReceiverVideo;

public class AlarmServiceVideo extends IntentService {


    /**
     * Created again in every onHandleIntent call; it holds both counters this service reads.
     */
    QuickstartPreferences quickstartPreferences ;


    public AlarmServiceVideo() {
        // IntentService uses this name for its worker thread.
        super("AlarmServiceVideo");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        quickstartPreferences = new QuickstartPreferences(this);

        Intent intent2 = new Intent(this, AlarmReceiverVideo.class);
        // The same component and request code are used below, so this PendingIntent matches the
        // one the rescheduling code creates.
        PendingIntent pi = PendingIntent.getBroadcast(this, 23434123, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        int scTime = 300000;

        am.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + scTime, pi);


        // cancel removes every pending alarm that matches pi, including one armed by an earlier
        // run. From here on, only the branch below can leave an alarm scheduled.
        am.cancel(pi);

        int reminderCount = quickstartPreferences.getInt("three_notification",0);
        int hourCount = quickstartPreferences.getInt("hour_count",0);

        // When hour_count is not 0, nothing further happens and no alarm is left pending.
        if(hourCount==0) {

            reminderCount = reminderCount + 1;


            // Trace from a stored 0: the runs compute 1, 2 and 3, notify each time and save the
            // value. The fourth run computes 4, skips this block and leaves 3 stored, so later
            // runs stay silent until the preference is reset.
            if (reminderCount <= 3) {

                sendNotification("Video Ads Available");

                Intent intent3 = new Intent(this, AlarmReceiverVideo.class);
                PendingIntent pi3 = PendingIntent.getBroadcast(this, 23434123, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am3 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
                int scTime3 = 30 * 60 * 1000;
                am3.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + scTime3, pi3); // Millisec * Second * Minute

                quickstartPreferences.saveInt("three_notification", reminderCount);

            }


        }


    }

    private void sendNotification(String msg) {


        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(msg);
        bigText.setBigContentTitle("RichCash");
        bigText.setSummaryText("RichCash : Free Mobile Recharge");


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentTitle("RichCash")
                        .setContentText(msg)
                        .setLargeIcon(icon)
                        .setStyle(bigText)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[] { 200, 1000 })
                        .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
