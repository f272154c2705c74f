/*
 * Polls the local offer-click table about every two minutes and asks the server to credit offers
 * whose app is now installed. onStart starts a Handler chain that runs checkPendingClicks, which
 * may arm a one-minute StatusAlarm, refreshes connectivity and user_id and, when online, starts a
 * background task over the stored clicks. For each click at status "0" whose package is installed,
 * creditOffer calls the server; reply "1" marks the click and adds a RetentionDb row, and reply
 * "2" only marks it. onDestroy ends the chain.
 */
package rich.developerbox.richcash;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.ConnectionDetector;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.alarms.AlarmReceiver4;
import rich.developerbox.richcash.support.alarms.AlarmReceiver8;
import rich.developerbox.richcash.support.alarms.StatusAlarm;

public class AlarmService8 extends Service {
    private static final String TAG = "BroadcastService";
    /**
     * Created at construction, so it posts to the main looper: pollClicks and checkPendingClicks
     * run on the main thread, and only task.doInBackground runs off it.
     */
    private final Handler handler = new Handler();
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    int counter = 0;

    String name, user_id;
    OfferClickDbHandler db;
    RetentionDb retentionDb;

    @Override
    public void onCreate() {
        super.onCreate();
        retentionDb = new RetentionDb(this);

        Intent alarmIntent = new Intent(this, AlarmReceiver8.class);
        long scTime = 1000 * 60 * 2;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 7895, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Sets a one-shot AlarmReceiver8 alarm two minutes (120000 ms) ahead under request code
        // 7895; the cancel on the next line matches the same PendingIntent, so after onCreate no
        // alarm for that code is left pending.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + scTime, pendingIntent);
        alarmManager.cancel(pendingIntent);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        // onStart runs for every startService call; removing any queued pollClicks first keeps a
        // single polling chain, and the first poll follows one second later.
        handler.removeCallbacks(pollClicks);
        handler.postDelayed(pollClicks, 1000); // 1 second
    }

    private Runnable pollClicks = new Runnable() {
        public void run() {
            checkPendingClicks();
            handler.postDelayed(this, 1000 * 60 * 2); // 2 minutes
        }
    };

    private void checkPendingClicks() {
        QuickstartPreferences quickstartPreferences = new QuickstartPreferences(this);
        // While status_online is 0 (also the default when unset), each poll arms a StatusAlarm
        // broadcast one minute ahead; the fixed request code 1258 with FLAG_UPDATE_CURRENT keeps a
        // single alarm, and each poll pushes it back.
        if (quickstartPreferences.getInt("status_online",0)==0)
        {
            Intent intent = new Intent(this, StatusAlarm.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, 1258	, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000*60*1, sender);

        }

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        db=new OfferClickDbHandler(getApplicationContext());
        user_id  = quickstartPreferences.getString("user_id", "anything");


        if (isInternetPresent) {
            // Each poll starts a new task; AsyncTask.execute runs them one at a time on the shared
            // serial executor, so a run longer than two minutes leaves later runs queued behind
            // it.
            new task().execute();
        }
    }

    class task extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            List<OfferClick> contacts = db.getAllContacts();

            for (int i = 0; i < contacts.size(); i++) {
                OfferClick offerClick = contacts.get(i);
                name = offerClick.getOffer();
                String packagename = offerClick.getPack();

                if (offerClick.getStatus().equalsIgnoreCase("0")) {
                    boolean installed = appInstalledOrNot(packagename);
                    // Installed means getPackageInfo found the package; only then is the offer
                    // credited, so a click whose app is absent stays at "0" and is checked again
                    // next poll.
                    if (installed) {

                        creditOffer(user_id, name);

                    }
                }
                try {
                    // The ten-second pause runs after every row, credited or not, so n rows take
                    // about 10·n seconds; for example, 12 rows fill the whole two-minute poll
                    // period. An interrupt only ends that pause early.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }



        protected void onPostExecute(String result) {

        }
    }


    public boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void creditOffer(String userid, final String offerName) {
        // nextInt(8999) gives 0..8998, so retentionId falls in 1000..9998. It is used as the Retention row
        // id.
        final int retentionId = new Random().nextInt(8999) + 1000;
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // enqueue returns at once and the callbacks arrive later on the main thread, so the loop's
        // ten-second pause does not wait for the server's answer.
        Call<MoviesResponse> call = apiService.offer_credit(userid, offerName);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {

                // A response with no body (for example an HTTP error status) is routed to
                // onFailure, which does nothing here, so the click keeps status "0" and is sent
                // again by a later poll.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();
                if (success.equalsIgnoreCase("1")) {
                    db.updateContact(new OfferClick(offerName, "1"));
                    String mess = response.body().getMessage();
                    String bal = response.body().getBalance();
                    SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    String format = s.format(new Date());
                    // Adds a retention row with the server's balance and message, a day-month-year
                    // 24-hour timestamp and status "0"; these rows are what AlarmServiceBeforeRet
                    // counts and credits. Two credits can draw the same random id.
                    retentionDb.addContact(new Retention(String.valueOf(retentionId), bal, mess, format, "0"));



                } else if (success.equalsIgnoreCase("2")) {
                    db.updateContact(new OfferClick(offerName, "2"));
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {

            }
        });
    }
    public void scheduleRetry() {
        Intent intent = new Intent(this, AlarmReceiver4.class);
        // Arms a one-shot AlarmReceiver4 broadcast one minute ahead; request code 12345789 with
        // FLAG_UPDATE_CURRENT means a new call replaces an alarm still pending from an earlier
        // one.
        PendingIntent sender = PendingIntent.getBroadcast(this, 12345789	, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000*60*1, sender);

    }



    private void sendNotification(String message) {
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String format = s.format(new Date());
        Random random = new Random();
        // The random id in 1000..9998 serves as database id, PendingIntent request code and
        // notification id; if two notifications draw the same id, notify replaces the older one.
        int notificationId = random.nextInt(8999) + 1000;
        DatabaseHandler db = new DatabaseHandler(this);
        db.addContact(new Contact(notificationId, message, format, "0", "0"));
        sendBroadcast(new Intent("com.rawman.notification"));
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


    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the polling chain; a task already running and any enqueued request still finish.
        handler.removeCallbacks(pollClicks);
        super.onDestroy();
    }

}
