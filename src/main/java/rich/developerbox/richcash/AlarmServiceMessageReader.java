/*
 * Posts a system notification for each row returned by getUnreadContacts, once per start of this
 * IntentService. onHandleIntent opens DatabaseHandler on the worker thread, applies a count check
 * and then builds one notification per row through sendNotification, adding a fixed pointer to the
 * app to each message text. Each notification opens SplashScreenActivity when tapped.
 */
package rich.developerbox.richcash;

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

import java.util.List;
import java.util.Random;

public class AlarmServiceMessageReader extends IntentService {
    DatabaseHandler db;

    public AlarmServiceMessageReader() {
        super("AlarmServiceMessageReader");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Runs on the IntentService worker thread, so the database reads stay off the main thread.
        db = new DatabaseHandler(this);
        // Notifies only when getNotShownCount returns 0. Any other count posts nothing.
        if (db.getNotShownCount() == 0) {
            List<Contact> contacts = db.getUnreadContacts();

            // This loop writes nothing back to the rows, so a later run that passes the check
            // posts the same messages again.
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                sendNotification(contact.getMessage() + " Open Notifications in RichCash. ");
            }
        }
    }


    private void sendNotification(String message) {
        // The random id in 1000..9998 serves as request code and notification id; with several
        // rows, two equal draws make the later notification replace the earlier one.
        int notificationId = new Random().nextInt(8999) + 1000;
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle("RichCash");
        bigText.setSummaryText("RichCash : Free Mobile Recharge");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentTitle("RichCash")
                        .setContentText(message).setLargeIcon(icon)
                        .setStyle(bigText)
                        .setAutoCancel(true).setSound(defaultSoundUri)
                        .setVibrate(new long[]{200, 1000}).setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
