/*
 * Credits stored retention rows with the server, running as an IntentService each time an alarm
 * broadcast starts it. When online, onHandleIntent first clears its own pending five-minute alarm,
 * then either waits five more minutes when RetentionDb is empty or sends one row through
 * creditRetention and schedules the next run. The stored retro_count picks the schedule: the first
 * crediting run re-arms the five-minute AlarmReceiverBeforeRet alarm, and later runs hand over to
 * a two-hourly AlarmReceiverRet alarm. A reply of "1" marks the row, raises the stored userbalance
 * and posts a notification; a failed call re-arms the five-minute alarm.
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
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.ConnectionDetector;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.alarms.AlarmReceiverBeforeRet;
import rich.developerbox.richcash.support.alarms.AlarmReceiverRet;

public class AlarmServiceBeforeRet extends IntentService {

    private final Handler handler = new Handler();
    RetentionDb db;
    Retention retention;
    private static final String TAG = "AlarmServiceBeforeRet";
    private QuickstartPreferences mQuickstartPreferences;
    String user_id;
    ConnectionDetector cd;
    int counter = 0;
    Boolean isInternetPresent = false;


    public AlarmServiceBeforeRet() {
        super("AlarmServiceBeforeRet");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        mQuickstartPreferences = new QuickstartPreferences(this);
        db = new RetentionDb(getApplicationContext());

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        user_id = mQuickstartPreferences.getString("user_id", "anything");


        if (isInternetPresent) {


            Intent alarmIntent1 = new Intent(this, AlarmReceiverBeforeRet.class);
            long scTime1 = 1000 * 60 * 5;
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 2343789, alarmIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Setting and at once cancelling the same PendingIntent (request code 2343789) leaves
            // no five-minute alarm pending; every branch below that wants one arms it afresh.
            alarmManager1.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + scTime1, pendingIntent1);
            alarmManager1.cancel(pendingIntent1);


            // An empty table means nothing to credit yet; the service simply runs again in five
            // minutes (300000 ms).
            if (db.getContactsCount() == 0) {
                Intent alarmIntent = new Intent(this, AlarmReceiverBeforeRet.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2343789, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, pendingIntent);
            } else {
                // retro_count is stored only when it becomes 1, so the branch follows a fixed
                // pattern: stored 0 gives 1 and the first branch, which saves 1; stored 1 gives 2
                // and the second branch, which saves nothing, so every later run reads 1 again and
                // takes the second branch.
                int retrocount = mQuickstartPreferences.getInt("retro_count", 0);
                retrocount++;
                if (retrocount == 1) {
                    Log.d(TAG, "retrocount 1");
                    retention = db.getContact();
                    creditRetention(retention.getId(), user_id, retention.getBal(), retention.getMessage());
                    Intent alarmIntent = new Intent(this, AlarmReceiverBeforeRet.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2343789, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, pendingIntent);
                    mQuickstartPreferences.saveInt("retro_count", retrocount);
                } else {
                    retention = db.getContact();
                    creditRetention(retention.getId(), user_id, retention.getBal(), retention.getMessage());
                    // Hands over to AlarmReceiverRet. FLAG_CANCEL_CURRENT replaces any earlier
                    // PendingIntent for code 234324243. No 5-minute alarm is set here, so only a
                    // failed call (scheduleRetry) restarts that cycle.
                    Intent alarmIntent = new Intent(this, AlarmReceiverRet.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 234324243, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // 1000*60*60*2 is 7200000 ms, two hours, still within int range; the first
                    // broadcast comes about two hours from now and repeats roughly every two
                    // hours, with the system free to shift each delivery.
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 60 * 2,
                            1000 * 60 * 60 * 2, pendingIntent);
                }


            }
        } else {


            // Offline runs never reach the database and just try again five minutes later under
            // the same request code.
            Intent alarmIntent = new Intent(this, AlarmReceiverBeforeRet.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2343789, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, pendingIntent);
        }

    }


    public void creditRetention(final String id, String userid, final String bal, final String mess) {

        // The stored balance (default 10 when unset) is read before the call and sent with it; the
        // same captured value is later added to bal in sendNotification.
        final int realbal = mQuickstartPreferences.getInt("userbalance", 10);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // enqueue returns immediately, so onHandleIntent finishes before the reply, and the
        // callbacks run later on the main thread.
        Call<MoviesResponse> call = apiService.retention(userid, bal, realbal);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                // A bodiless response, such as an HTTP error status, is treated like a network
                // failure and triggers the five-minute retry.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();

                // Status "1" marks the row done and updates the balance through sendNotification;
                // "2" only marks it; any other value leaves the row as is without scheduling a
                // retry.
                if (success.equalsIgnoreCase("1")) {

                    db.updateContact(new Retention(id, "1"));
                    sendNotification(mess, bal, realbal);


                } else if (success.equalsIgnoreCase("2")) {

                    db.updateContact(new Retention(id, "2"));

                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                scheduleRetry();
            }
        });
    }

    /**
     * Uses request code 2343789 and FLAG_UPDATE_CURRENT like onHandleIntent, so it replaces,
     * rather than adds to, a five-minute alarm already armed by the current run.
     */
    public void scheduleRetry() {
        Intent alarmIntent = new Intent(this, AlarmReceiverBeforeRet.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2343789, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, pendingIntent);
    }

    private void sendNotification(String message, String bal, int realbal) {

        // When vanish is 1, vanishservice is also set to 1; no other value changes it.
        int vanish = mQuickstartPreferences.getInt("vanish", 0);
        if (vanish == 1)
            mQuickstartPreferences.saveInt("vanishservice", 1);


        // The new balance is the server's bal plus the balance read before the call; for example,
        // bal "5" with realbal 10 stores 15. A bal that is not a decimal integer string makes
        // parseInt throw NumberFormatException, and nothing after it, the notification included,
        // runs.
        int upbal = Integer.parseInt(bal) + realbal;
        mQuickstartPreferences.saveInt("userbalance", upbal);

        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String format = s.format(new Date());
        Random random = new Random();
        // The random id in 1000..9998 is used as database id, request code and notification id; an
        // equal draw replaces an earlier notification.
        int notificationId = random.nextInt(8999) + 1000;
        DatabaseHandler db = new DatabaseHandler(this);
        db.addContact(new Contact(notificationId, message, format, "0", "0"));
        sendBroadcast(new Intent("com.rawman.notification"));
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A request code per notification keeps each PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not rewrite one already shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle("RCharge3");
        bigText.setSummaryText("RCharge3 : Free Mobile Recharge");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentTitle("RCharge3")
                        .setContentText(message).setLargeIcon(icon)
                        .setStyle(bigText)
                        .setAutoCancel(true).setSound(defaultSoundUri)
                        .setVibrate(new long[]{200, 1000}).setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
