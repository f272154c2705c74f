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
    String nomess="Dear User, You have just got Special Bonus of Rs.3 in your RichCash account. Try some amazing Offers and get free recharge.";
    String nomess2="Dear User, You have just got Special Bonus of Rs.2 in your RichCash account. Try some amazing Offers and get free recharge.";
    List<OfferClick> contacts,contacts2;
    String name;
    String TAG="AlarmServieOffer";
    RetentionDb db2;
    String user_id;
    QuickstartPreferences quickstartPreferences;

    public AlarmServiceOffer() {
        super("AlarmServiceOffer");

    }

    @Override
    public void onHandleIntent(Intent intent) {

        db2 = new RetentionDb(this);
        quickstartPreferences=new QuickstartPreferences(this);
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        db = new OfferClickDbHandler(getApplicationContext());
        user_id=quickstartPreferences.getString("user_id", "anything");


        if(isInternetPresent){

        int mmm=quickstartPreferences.getInt("status_online", 0);

        if(mmm==0){
            Intent intent1 = new Intent(this, StatusAlarm.class);
            PendingIntent sender = PendingIntent
                    .getBroadcast(this, 1258, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + (1 * 60 * 1000), sender);
        }
            contacts2 = db.getAllContacts();
            if (contacts2.size() == 0) {
                DebugRC.showLog(TAG, "contact", "0");
                // count runs without any offer clicks; bonus is granted on the 2nd and 4th
                int nointeraction = quickstartPreferences.getInt("nointeraction", 0) + 1;
                DebugRC.showLog(TAG, "contact", String.valueOf(nointeraction));
                if (nointeraction == 2) {
                    DebugRC.showLog(TAG, "contact", "2");
                    nointeraction(nomess, user_id, "3");

                }
                if (nointeraction == 4) {
                    DebugRC.showLog(TAG, "contact", "4");
                    nointeraction(nomess2, user_id, "2");
                }
                quickstartPreferences.saveInt("nointeraction", nointeraction);
            }

            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String format = s.format(new Date());
            contacts=db.getAllContactsService(format);
            for (int i = 0; i < contacts.size(); i++) {
                OfferClick sched = contacts.get(i);
                name = sched.getOffer();
                String packagename = sched.getPack();
                String stat=sched.getStatus();
                DebugRC.showLog(TAG,"stat",name+" "+packagename+" "+stat);
                if (stat.equalsIgnoreCase("0")) {
                    DebugRC.showLog(TAG,"stat",packagename+" "+stat);


                    if (appInstalledOrNot(packagename)) {
                        DebugRC.showLog(TAG, "installed", "inst");
                        retro(user_id, name);

                    } else {

                        DebugRC.showLog(TAG, "not installed", "not inst");
                    }
                }
                if (stat.equalsIgnoreCase("0")) {
                    if (packagename.equalsIgnoreCase("wallnut")){
                        DebugRC.showLog(TAG,"status",stat+packagename);
                        retro(user_id, name);
                    }
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }


            }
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
    public void retro(String userid,final String namea){

        int i = new Random().nextInt(8999) + 1000;
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call=apiService.offer_credit(userid,namea);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success=response.body().getSuccess();
                Log.e("name",success);
                if(success.equalsIgnoreCase("1")){
                    db.updateContact(new OfferClick(namea,"1"));
                    String mess=response.body().getMessage();
                    sendNotification(mess);
                }
                else if(success.equalsIgnoreCase("2")){
                    db.updateContact(new OfferClick(namea,"2"));
                }

            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
            }
        });
    }

    public void nointeraction(String mess3,String userid,String val){
        int realbal = quickstartPreferences.getInt("userbalance", 10);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call=apiService.nointeraction(userid,val,realbal);
        final String finalMess3 = mess3;
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success=response.body().getSuccess();
                if(success.equalsIgnoreCase("1")){

                    sendNotification(finalMess3);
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

    public void againcall(){
        Intent intent1 = new Intent(this, AlarmReceiver8.class);
        PendingIntent sender = PendingIntent
                .getBroadcast(this, 7895, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (1 * 60 * 1000), sender);
    }

    private void sendNotification(String message) {

            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String format = s.format(new Date());
            Random random = new Random();
            int m = random.nextInt(8999) + 1000;
            DatabaseHandler db = new DatabaseHandler(this);
            db.addContact(new Contact(m, message, format, "0", "0"));
        Intent intenta = new Intent("com.rawman.notification");
        sendBroadcast(intenta);
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, m /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle("RichCash");
        bigText.setSummaryText("RichCash : Free Mobile Recharge");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.logo)
                        .setContentTitle("RichCash")
                        .setContentText(message).setLargeIcon(icon1).setStyle(bigText)
                        .setAutoCancel(true).setSound(defaultSoundUri)
                        .setVibrate(new long[]{200,1000})
                        .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(/*notification id*/m, mBuilder.build());

    }
}
