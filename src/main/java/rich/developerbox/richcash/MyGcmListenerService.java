/*
 * Receives GCM pushes and turns them into stored, displayed notifications. onMessageReceived reads
 * the "message" key and passes any non-empty text to sendNotification. sendNotification saves the
 * text through DatabaseHandler with a random id and a timestamp, sends the
 * "com.rawman.notification" broadcast, and posts a notification that opens SplashScreenActivity.
 * retention() is a one-time path gated by the "user_retention" preference. It also marks a
 * RetentionDb row and schedules two alarms.
 */
package rich.developerbox.richcash;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import rich.developerbox.richcash.support.DebugRC;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.alarms.AlarmReceiver24hr;
import rich.developerbox.richcash.support.alarms.AlarmReceiverPre;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Assigned only inside retention().
     */
    RetentionDb retentionDb;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        // Topic messages get no special handling and fall through to the same checks as direct
        // messages.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }
        // Messages ending in "@#$" also trigger the notification broadcast; the marker is stripped.
        if (message != null && message.endsWith("@#$")) {

            // The marker test runs before the empty test, so a message of exactly "@#$" becomes
            // empty text and is still stored and shown. Example: "Bonus added@#$" sends the
            // broadcast, then shows "Bonus added".
            Intent intent = new Intent("com.rawman.notification");
            sendBroadcast(intent);

            message = message.substring(0, message.length() - 3);
            sendNotification(message);

            DebugRC.showLog(TAG,"message","a");

        } else if (message != null && !message.isEmpty()) {

            sendNotification(message);
            DebugRC.showLog(TAG,"message","b");


        }else {
            // A null or empty message is only logged. Nothing is stored or shown.
            DebugRC.showLog(TAG,"message","c");
        }

    }

    /**
     * Stores the received GCM message and shows it as a notification.
     */
    private void sendNotification(String message) {

        String datetime;

        // The stored timestamp puts the day first and uses 24-hour time.
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        datetime = s.format(new Date());

        Random r = new Random();
        // nextInt(8999) yields 0 to 8998, so the id falls in 1000 to 9998. The same id keys the
        // stored row, the PendingIntent request code and the notification, so each notification
        // keeps its own tap intent. If two draws match, the later notification replaces the
        // earlier one.
        int notificationId = r.nextInt(9999 - 1000) + 1000;

        DatabaseHandler db = new DatabaseHandler(this);
        db.addContact(new Contact(notificationId, message, datetime, "0", "0"));
        // Update activity from service with result
        Intent intent = new Intent("com.rawman.notification");

        // Lets any listening screen know a new row was stored.
        sendBroadcast(intent);

        // Tapping the notification opens the splash screen with the top and task clear flags.
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent actionPendingIntent = PendingIntent.getActivity(this, notificationId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(message);
        bigStyle.setBigContentTitle("RichCash");
        bigStyle.setSummaryText("RichCash : Free Mobile Recharge");
        // Auto-cancel removes the notification when it is tapped. The vibrate pattern waits 200
        // ms, then vibrates for 1000 ms.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentTitle("RichCash")
                        .setContentText(message)
                        .setLargeIcon(largeIcon)
                        .setStyle(bigStyle)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{200, 1000})
                        .setContentIntent(actionPendingIntent);


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Runs its body only while "user_retention" is "0", which is also the default when the
     * preference is unset. The body stores the message, marks the Retention row for id with "1",
     * shows the notification and schedules two alarms.
     */
    public void retention(int id, String message) {

        QuickstartPreferences quickstartPreferences = new QuickstartPreferences(getApplicationContext());

        String user_retention = quickstartPreferences.getString("user_retention", "0");

        if (user_retention.equalsIgnoreCase("0")) {
            String datetime;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            datetime = sdf.format(new Date());
            Random r = new Random();
            int messageId = r.nextInt(9999 - 1000) + 1000;
            DatabaseHandler db = new DatabaseHandler(this);
            db.addContact(new Contact(messageId, message, datetime, "0", "0"));
            retentionDb = new RetentionDb(this);
            retentionDb.updateContact(new Retention(String.valueOf(id), "1"));
            sendNotification(message);

            Intent intent = new Intent(this, AlarmReceiverPre.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, 1895,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Get the AlarmManager service
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The first alarm fires 1000 * 60 * 1 = 60000 ms from now and wakes the device.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 1, sender);

            Intent intent1 = new Intent(this, AlarmReceiver24hr.class);
            PendingIntent sender1 = PendingIntent.getBroadcast(this, 18952476,
                    intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            // Get the AlarmManager service
            AlarmManager alarmManager1 = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The second alarm first fires one day from now and then repeats about daily. Because
            // it is inexact, the system may shift it.
            alarmManager1.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, sender1);

        }
        // Written outside the if, so every later call skips the body.
        quickstartPreferences.saveString("user_retention", "1");
    }

}
