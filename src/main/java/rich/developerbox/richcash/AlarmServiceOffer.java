/*
 * Checks the user's clicked offers and reports any that are now complete to the server, once per
 * delivered intent. It does nothing offline. Online, it may arm a StatusAlarm for one minute
 * ahead. It counts runs that find the click table empty, and asks the server for a bonus on the
 * second and fourth such run. It then walks the click rows selected by the current timestamp and
 * calls creditOffer for each row still at status "0" whose package is installed or equals
 * "wallnut". Replies arrive later through Retrofit callbacks, which write the new status back to
 * OfferClickDbHandler and may post a notification.
 */
package rich.developerbox.richcash;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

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
import rich.developerbox.richcash.support.DebugRC;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.alarms.AlarmReceiver8;
import rich.developerbox.richcash.support.alarms.StatusAlarm;

public class AlarmServiceOffer extends IntentService {

    private final Handler handler = new Handler();
    ConnectionDetector cd;
    Boolean isInternetPresent=false;
    int counter = 0;
    OfferClickDbHandler db;
    /**
     * Texts shown to the user when the server grants the Rs.3 or Rs.2 no-interaction bonus
     * requested from nointeraction.
     */
    String bonus3Message="Dear User, You have just got Special Bonus of Rs.3 in your RichCash account. Try some amazing Offers and get free recharge.";
    String bonus2Message="Dear User, You have just got Special Bonus of Rs.2 in your RichCash account. Try some amazing Offers and get free recharge.";
    List<OfferClick> contacts,contacts2;
    String name;
    String TAG="AlarmServieOffer";
    RetentionDb retentionDb;
    String user_id;
    QuickstartPreferences quickstartPreferences;

    public AlarmServiceOffer() {
        super("AlarmServiceOffer");

    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Collaborators are rebuilt on every intent and kept in fields, so the callbacks of
        // requests enqueued below can still reach db after onHandleIntent has returned.
        retentionDb = new RetentionDb(this);
        quickstartPreferences=new QuickstartPreferences(this);
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        db = new OfferClickDbHandler(getApplicationContext());
        // Without a saved id, the literal "anything" is sent to the server as the user id.
        user_id=quickstartPreferences.getString("user_id", "anything");


        if(isInternetPresent){

        // A status_online value of 0 arms StatusAlarm one minute ahead. Request code 1258 with
        // FLAG_UPDATE_CURRENT yields the same PendingIntent on each run, so a repeated run
        // replaces the pending alarm instead of adding a second one.
        if(quickstartPreferences.getInt("status_online", 0)==0){
            Intent intent1 = new Intent(this, StatusAlarm.class);
            PendingIntent sender = PendingIntent
                    .getBroadcast(this, 1258, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + (1 * 60 * 1000), sender);
        }
            // An empty table means no offer has been clicked yet, which is what drives the
            // no-interaction bonus.
            contacts2 = db.getAllContacts();
            if (contacts2.size() == 0) {
                DebugRC.showLog(TAG, "contact", "0");
                // count runs without any offer clicks; bonus is granted on the 2nd and 4th
                int nointeraction = quickstartPreferences.getInt("nointeraction", 0) + 1;
                DebugRC.showLog(TAG, "contact", String.valueOf(nointeraction));
                if (nointeraction == 2) {
                    DebugRC.showLog(TAG, "contact", "2");
                    nointeraction(bonus3Message, user_id, "3");

                }
                if (nointeraction == 4) {
                    DebugRC.showLog(TAG, "contact", "4");
                    nointeraction(bonus2Message, user_id, "2");
                }
                // The count is saved whether or not the request later succeeds. It keeps rising
                // past 4, so each bonus is asked for once: stored 1 becomes 2 and requests Rs.3,
                // stored 3 becomes 4 and requests Rs.2, stored 4 becomes 5 and requests nothing.
                quickstartPreferences.saveInt("nointeraction", nointeraction);
            }

            // The current time, in this exact pattern, is what getAllContactsService receives to
            // pick the rows due for a check.
            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String format = s.format(new Date());
            contacts=db.getAllContactsService(format);
            for (int i = 0; i < contacts.size(); i++) {
                OfferClick offerClick = contacts.get(i);
                name = offerClick.getOffer();
                String packagename = offerClick.getPack();
                String stat=offerClick.getStatus();
                DebugRC.showLog(TAG,"stat",name+" "+packagename+" "+stat);
                // Status "0" marks a row not yet credited. The creditOffer callback changes it to
                // "1" or "2", which keeps the row out of this branch on later runs.
                if (stat.equalsIgnoreCase("0")) {
                    DebugRC.showLog(TAG,"stat",packagename+" "+stat);


                    if (appInstalledOrNot(packagename)) {
                        DebugRC.showLog(TAG, "installed", "inst");
                        creditOffer(user_id, name);

                    } else {

                        DebugRC.showLog(TAG, "not installed", "not inst");
                    }
                }
                // A "wallnut" row at status "0" is credited without any install check. If
                // PackageManager also finds that package, creditOffer runs twice for the row.
                if (stat.equalsIgnoreCase("0")) {
                    if (packagename.equalsIgnoreCase("wallnut")){
                        DebugRC.showLog(TAG,"status",stat+packagename);
                        creditOffer(user_id, name);
                    }
                }
                // The two-second pause spaces out the server requests. onHandleIntent runs on the
                // worker thread, so the pause holds only this service's intent queue. An interrupt
                // just ends the pause early.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }


            }
        }
    }
    /**
     * The argument is a package name. getPackageInfo throws NameNotFoundException when no such
     * package is installed, which becomes false. Only whether the call succeeds matters; the
     * returned info is ignored.
     */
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
    /**
     * enqueue returns at once, so the loop in onHandleIntent moves on before any reply. The row's
     * status changes only later, inside onResponse.
     */
    public void creditOffer(String userid,final String offerName){

        int i = new Random().nextInt(8999) + 1000;
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call=apiService.offer_credit(userid,offerName);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
                // A missing body, such as on a non-2xx reply, is routed to onFailure. That does
                // nothing here, so the row stays at "0" and is tried again on the next run that
                // selects it.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success=response.body().getSuccess();
                Log.e("name",success);
                // On "1", the row is marked credited and the server's own message is shown. On
                // "2", the row is marked without a notification. Any other value leaves the row
                // untouched.
                if(success.equalsIgnoreCase("1")){
                    db.updateContact(new OfferClick(offerName,"1"));
                    String mess=response.body().getMessage();
                    sendNotification(mess);
                }
                else if(success.equalsIgnoreCase("2")){
                    db.updateContact(new OfferClick(offerName,"2"));
                }

            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the user id, the bonus amount as text and the locally stored "userbalance" (10 if
     * unset). Only a "1" reply shows the message; this service does not change the stored balance.
     */
    public void nointeraction(final String message,String userid,String bonus){
        int realbal = quickstartPreferences.getInt("userbalance", 10);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call=apiService.nointeraction(userid,bonus,realbal);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success=response.body().getSuccess();
                if(success.equalsIgnoreCase("1")){

                    sendNotification(message);
                }
                else
                if(success.equalsIgnoreCase("2")){
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Arms AlarmReceiver8 one minute ahead under request code 7895. FLAG_UPDATE_CURRENT makes a
     * repeat call replace the pending alarm.
     */
    public void scheduleRetry(){
        Intent intent = new Intent(this, AlarmReceiver8.class);
        PendingIntent sender = PendingIntent
                .getBroadcast(this, 7895, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (1 * 60 * 1000), sender);
    }

    /**
     * Stores the message as a Contact row, broadcasts that a record was added, then posts a
     * notification that opens SplashScreenActivity.
     */
    private void sendNotification(String message) {

            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String format = s.format(new Date());
            Random random = new Random();
            // Gives a value from 1000 to 9998. The same number serves as the stored row id, the
            // PendingIntent request code and the notification id. With 4321, all three are 4321,
            // and a later repeat of 4321 replaces that notification and its pending intent.
            int notificationId = random.nextInt(8999) + 1000;
            DatabaseHandler db = new DatabaseHandler(this);
            db.addContact(new Contact(notificationId, message, format, "0", "0"));
        // Receivers registered for this action learn that a new notification record was stored.
        sendBroadcast(new Intent("com.rawman.notification"));
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle("RichCash");
        bigText.setSummaryText("RichCash : Free Mobile Recharge");

        // setAutoCancel removes the notification when it is tapped. The vibration pattern waits
        // 200 ms, then vibrates for 1000 ms.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.logo)
                        .setContentTitle("RichCash")
                        .setContentText(message).setLargeIcon(icon).setStyle(bigText)
                        .setAutoCancel(true).setSound(defaultSoundUri)
                        .setVibrate(new long[]{200,1000})
                        .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(/*notification id*/notificationId, mBuilder.build());

    }
}
