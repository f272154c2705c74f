/*
 * Credits every due retention row in one pass per intent. When online and RetentionDb is not
 * empty, it selects rows with getAllContacts for the current timestamp. It calls creditRetention
 * for each row, three seconds apart. Each "1" reply marks the row, adds the row's bonus to the
 * stored "userbalance" and posts a notification recorded in DatabaseHandler. A "2" reply only
 * marks the row. Offline runs, empty tables and failed calls leave every row unchanged.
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
import rich.developerbox.richcash.support.alarms.AlarmReceiverRet;

public class AlarmServiceRetNew extends IntentService {

    private static final String TAG="AlarmServiceRet";
    ConnectionDetector cd;
    Boolean isInternetPresent=false;
    int counter = 0;
    RetentionDb db;
    /**
     * Rows returned by the last getAllContacts query, walked by the loop in onHandleIntent.
     */
    List<Retention> contacts;
    private QuickstartPreferences mQuickstartPreferences;
    private final Handler handler = new Handler();
    String user_id;
    public AlarmServiceRetNew() {
        super("AlarmServiceRetNew");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        mQuickstartPreferences=new QuickstartPreferences(this);
        db = new RetentionDb(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // Without a saved id, "anything" is sent to the server as the user id.
        user_id = mQuickstartPreferences.getString("user_id", "anything");

        if(isInternetPresent) {

            if(db.getContactsCount()==0){
                DebugRC.showLog(TAG,"aa==0","if");
            }else{
                DebugRC.showLog(TAG, "aa==0", "else");
                // This pattern has two spaces between date and time. getAllContacts receives the
                // timestamp exactly as formatted here.
                SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss");
                String format = s.format(new Date());
                contacts = db.getAllContacts(format);
                // Each request is enqueued and the loop does not wait for its reply. The
                // three-second pause only spaces the requests out, and it holds this service's
                // worker thread while it lasts.
                for (Retention cn : contacts) {
                    creditRetention(cn.getId(),user_id,cn.getBal(),cn.getMessage());
                    try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                        }
                    }
            }
        }
    }
    /**
     * realbal is read before the request. On success the saved balance is bal plus this value.
     * With bal "2" and a stored 10, it becomes 12.
     */
    public void creditRetention(final String id,String userid,final String bal,final String mess){

        int realbal = mQuickstartPreferences.getInt("userbalance", 10);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call=apiService.retention(userid,bal,realbal);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
                // A missing body goes to onFailure, which does nothing here, so the row stays
                // eligible for a later run.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success=response.body().getSuccess();
                // "1" marks the row credited and notifies. "2" marks it without notifying. Any
                // other value leaves the row as it was.
                if(success.equalsIgnoreCase("1")){
                    db.updateContact(new Retention(id,"1"));
                    sendNotification(mess,bal,realbal);
                }
                else if(success.equalsIgnoreCase("2")){
                    db.updateContact(new Retention(id,"2"));
                }

            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
            }
        });
    }
    /**
     * Arms AlarmReceiverRet five minutes ahead under request code 789654, replacing any alarm
     * already pending with that code.
     */
    public void scheduleRetry(){

        Intent intent = new Intent(this, AlarmReceiverRet.class);
        PendingIntent sender = PendingIntent
                .getBroadcast(this, 789654, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + ( 5 * 60 * 1000), sender);
    }

    /**
     * bal must parse as an integer, or the exception is thrown before anything is saved or shown.
     */
    private void sendNotification(String message,String bal,int realbal) {
        int upbal = Integer.parseInt(bal) + realbal;
        mQuickstartPreferences.saveInt("userbalance", upbal);

            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String format = s.format(new Date());
            Random random = new Random();
            // Ranges from 1000 to 9998. The same number is the stored row id, the request code and
            // the notification id, so a repeat replaces the earlier notification.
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
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(message);
            bigText.setBigContentTitle("RichCash");
            bigText.setSummaryText("RichCash : Free Mobile Recharge");

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.logo)
                            .setContentTitle("RichCash")
                            .setContentText(message).setLargeIcon(icon).setStyle(bigText)
                            .setAutoCancel(true).setSound(defaultSoundUri)
                            .setVibrate(new long[]{200, 1000})
                            .setContentIntent(pendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(/*notification id*/notificationId, mBuilder.build());

    }

}
