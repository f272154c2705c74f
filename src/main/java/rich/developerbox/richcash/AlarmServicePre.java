/*
 * Handles one retention check per intent and keeps itself running through AlarmReceiverPre alarms.
 * It first cancels any pending AlarmReceiverPre alarm under two request codes. Offline, or online
 * with an empty RetentionDb, it re-arms a five-minute alarm under code 147852. When the table is
 * empty it also counts runs in "nointeraction" and asks for a Rs.3 and a Rs.2 bonus on the second
 * and fourth run. Otherwise it credits the single row from db.getContact() and arms
 * AlarmReceiverBeforeRet five minutes ahead. On success the bonus is added to the stored
 * "userbalance" and a notification is posted. On failure, scheduleRetry re-arms the five-minute
 * alarm.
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
import rich.developerbox.richcash.support.alarms.AlarmReceiverPre;

public class AlarmServicePre extends IntentService {

    private static final String TAG="AlarmServicePre";
    ConnectionDetector cd;
    Boolean isInternetPresent=false;
    int counter = 0;
    /**
     * The retention table. The callbacks read this field later to mark a row as credited.
     */
    RetentionDb db;
    String bonus3Message="Dear User, You have just got Special Bonus of Rs.3 in your RichCash account. Try some amazing Offers and get free recharge.";
    String bonus2Message="Dear User, You have just got Special Bonus of Rs.2 in your RichCash account. Try some amazing Offers and get free recharge.";
    Retention retention;
    String user_id;
    /**
     * The callbacks and sendNotification read and write "userbalance" through this instance. It is
     * set at the start of onHandleIntent, before any request is made.
     */
    private QuickstartPreferences mQuickstartPreferences;
    public AlarmServicePre() {
        super("AlarmServicePre");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        mQuickstartPreferences=new QuickstartPreferences(this);
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        db = new RetentionDb(getApplicationContext());
        QuickstartPreferences quickstartPreferences = new QuickstartPreferences(this);
        user_id = quickstartPreferences.getString("user_id", "anything");
        // set then cancel: clears any pending alarm with this request code
        Intent alarmIntent1 = new Intent(this, AlarmReceiverPre.class);
        // The one-minute delay never fires, because the alarm is cancelled on the next statement.
        int scTime = 1 * 60000;
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 1895, alarmIntent1,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager2 = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager2.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (scTime), pendingIntent2);
        alarmManager2.cancel(pendingIntent2);

        if(isInternetPresent){

            // This repeats the set-and-cancel for code 147852, which the offline branch, the
            // empty-table branch and scheduleRetry also use. No earlier 147852 alarm survives
            // unless a branch below arms it again.
            Intent alarmIntent = new Intent(this, AlarmReceiverPre.class);
            int scTime1 = 5*60000;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 147852, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + (scTime1), pendingIntent);
            alarmManager.cancel(pendingIntent);

            // With no retention rows, the service polls again in five minutes.
            if(db.getContactsCount()==0){

                Intent intent1 = new Intent(this, AlarmReceiverPre.class);
                PendingIntent sender = PendingIntent
                        .getBroadcast(this, 147852, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + ( 5 * 60 * 1000), sender);
                // This uses the same "nointeraction" key name as the offer service. Stored 1
                // becomes 2 and requests Rs.3. Stored 3 becomes 4 and requests Rs.2. The value is
                // saved before any reply arrives, so a later run never asks for the same bonus
                // twice.
                int nointeraction = quickstartPreferences.getInt("nointeraction", 0) + 1;
                if (nointeraction == 2) {

                    nointeraction(bonus3Message,user_id, "3");

                }
                if (nointeraction == 4) {

                    nointeraction(bonus2Message,user_id, "2");
                }
                quickstartPreferences.saveInt("nointeraction", nointeraction);
            }
            else {

                // Only the row from getContact is handled in this run. Its credit request is
                // asynchronous and does not hold up the alarm set below.
                retention=db.getContact();
                creditRetention(retention.getId(),user_id,retention.getBal(),retention.getMessage());

                Intent alarmIntent11 = new Intent(this, AlarmReceiverBeforeRet.class);
                int scTime11 = 5*60000,
                        m11 = 2343789;
                // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for request code 2343789
                // and creates a new one. Only the new one triggers AlarmReceiverBeforeRet, five
                // minutes from now.
                PendingIntent pendingIntent11 = PendingIntent.getBroadcast(this, m11, alarmIntent11,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager11 = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager11.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + (scTime11), pendingIntent11);
            }

        }
        else {
            // Offline, the only action is to check again in five minutes.
            Intent intent1 = new Intent(this, AlarmReceiverPre.class);
            PendingIntent sender = PendingIntent
                    .getBroadcast(this, 147852, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + ( 5 * 60 * 1000), sender);
        }

    }
    /**
     * realbal is read when the request is made and passed to sendNotification. On success the
     * stored balance becomes bal plus that earlier value, not plus whatever is stored when the
     * reply arrives.
     */
    public void creditRetention(final String id, String userid, final String bal, final String mess){

        int realbal = mQuickstartPreferences.getInt("userbalance", 10);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call=apiService.retention(userid,bal,realbal);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {

                // A missing body is handled like a network failure, so the row is left as it was
                // and a retry alarm is armed.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success=response.body().getSuccess();
                // "1" marks the row credited, raises the balance and notifies. "2" marks the row
                // without notifying. Other values change nothing.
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
                // A failed call re-arms AlarmReceiverPre five minutes ahead instead of retrying
                // right away.
                scheduleRetry();
            }
        });
    }
    /**
     * Uses the same request code as the other AlarmReceiverPre alarms in onHandleIntent. With
     * FLAG_UPDATE_CURRENT, at most one of them is pending at a time.
     */
    public void scheduleRetry(){
        Intent intent = new Intent(this, AlarmReceiverPre.class);
        PendingIntent sender = PendingIntent
                .getBroadcast(this, 147852, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + ( 5 * 60 * 1000), sender);
    }

    /**
     * bal must be a decimal integer string. Otherwise Integer.parseInt throws before the balance,
     * the stored record or the notification is touched.
     */
    private void sendNotification(String message,String bal,int realbal) {

        // When "vanish" is 1, each credit also sets "vanishservice" to 1.
        int vanish=mQuickstartPreferences.getInt("vanish",0);
        if(vanish==1){
            mQuickstartPreferences.saveInt("vanishservice",1);
        }

        // With bal "3" and realbal 10, "userbalance" is saved as 13.
        int upbal=Integer.parseInt(bal)+realbal;
        mQuickstartPreferences.saveInt("userbalance", upbal);

        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String format = s.format(new Date());
        Random random = new Random();
        // The value falls between 1000 and 9998. It is used as the stored row id, the
        // PendingIntent request code and the notification id, so a repeated value replaces the
        // earlier notification.
        int notificationId = random.nextInt(8999) + 1000;
        DatabaseHandler db = new DatabaseHandler(this);
        db.addContact(new Contact(notificationId, message, format, "0", "0"));

        // Receivers registered for this action learn that a new notification record was stored.
        sendBroadcast(new Intent("com.rawman.notification"));

        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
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
                        .setVibrate(new long[]{200,1000})
                        .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(/*notification id*/notificationId, mBuilder.build());

    }

    /**
     * The bonus text is both sent to the server and, on a "1" reply, added to the balance. "3"
     * with a stored 10 leaves "userbalance" at 13. A failure arms the five-minute retry alarm, but
     * the run counter has already advanced.
     */
    public void nointeraction(final String message, String userid, final String bonus){
        final int realbal = mQuickstartPreferences.getInt("userbalance", 10);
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

                    sendNotification(message,bonus,realbal);
                }
                else
                if(success.equalsIgnoreCase("2")){

                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                scheduleRetry();
            }
        });
    }
}
