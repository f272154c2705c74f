/*
 * Background task that checks locally recorded offer clicks and asks the server to credit those
 * whose target app is now installed. It also grants one-off bonuses to users with no recorded
 * clicks. doInBackground first advances a persisted no-interaction counter and, at counts 2 and 4,
 * enqueues a bonus request through nointeraction. It then loads click rows against the current
 * time and, for each row with status "0", enqueues creditOffer when the package is installed or is
 * "wallnut", pausing 2 seconds per row. Retrofit callbacks update row status through
 * OfferClickDbHandler and call sendNotification on success. onPostExecute reports "done", possibly
 * before those callbacks arrive.
 */
package rich.developerbox.richcash.Background;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Contact;
import rich.developerbox.richcash.DatabaseHandler;
import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.OfferClick;
import rich.developerbox.richcash.OfferClickDbHandler;
import rich.developerbox.richcash.R;
import rich.developerbox.richcash.RetentionDb;
import rich.developerbox.richcash.SplashScreenActivity;
import rich.developerbox.richcash.TabActivity;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.DebugRC;
import rich.developerbox.richcash.support.QuickstartPreferences;

public class Service8 extends AsyncTask<String, Integer, String> {
    String TAG = "Service8";
    /**
     * Offer name of the row being processed. creditOffer receives it as a parameter, so its
     * callback does not read this field.
     */
    String name;
    String user_id;
    /**
     * Shown when the bonus of "3" is granted on the second empty run.
     */
    String bonus3Message="Dear User, You have just got Special Bonus of Rs.3 in your RichCash account. Try some amazing Offers and get free recharge.";
    Context mContext;
    /**
     * Shown when the bonus of "2" is granted on the fourth empty run.
     */
    String bonus2Message="Dear User, You have just got Special Bonus of Rs.2 in your RichCash account. Try some amazing Offers and get free recharge.";
    private Service8Responder mResponder;
    /**
     * Source of the offer click rows; the credit callbacks also update it.
     */
    OfferClickDbHandler db;
    RetentionDb retentionDb;
    QuickstartPreferences quickstartPreferences;

    public Service8(Service8Responder responder, TabActivity context) {
        mContext = context;
        mResponder = responder;
        quickstartPreferences = new QuickstartPreferences(mContext);
        db = new OfferClickDbHandler(mContext);
        retentionDb = new RetentionDb(mContext);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DebugRC.showLog(TAG, "progress", "downloading");
    }

    @Override
    protected String doInBackground(String... args) {

        // Falls back to "anything" when no id is stored, and that value is still sent in every
        // request.
        user_id = quickstartPreferences.getString("user_id", "anything");
        List<OfferClick> contacts2 = db.getAllContacts();
        // The counter only advances on runs that find no offer clicks at all; runs with clicks
        // leave it untouched.
        if (contacts2.size() == 0) {
            DebugRC.showLog(TAG, "contact", "0");

            int nointeraction=quickstartPreferences.getInt("nointeraction",0);
            nointeraction++;
            DebugRC.showLog(TAG, "contact", String.valueOf(nointeraction));
            // Bonuses fire only at exact counts. A stored 1 becomes 2 and requests bonus "3", and
            // a stored 3 becomes 4 and requests bonus "2". Counts above 4 request nothing more.
            if(nointeraction==2){
                DebugRC.showLog(TAG, "contact", "2");
                nointeraction(bonus3Message,user_id,"3");
            }
            if(nointeraction==4){
                DebugRC.showLog(TAG, "contact", "4");
                nointeraction(bonus2Message,user_id,"2");
            }
            // Saved after the checks so the next empty run continues from this value.
            quickstartPreferences.saveInt("nointeraction",nointeraction);
        }

        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String format = s.format(new Date());

        // Rows are fetched again with the current timestamp string, and getAllContactsService
        // decides from it which rows to return.
        List<OfferClick> contacts = db.getAllContactsService(format);

        for (int i = 0; i < contacts.size(); i++) {
            // Progress is published before each row with its zero-based index; onProgressUpdate
            // ignores it.
            publishProgress(i);
            OfferClick offerClick = contacts.get(i);

            name = offerClick.getOffer();
            String packagename = offerClick.getPack();
            String stat = offerClick.getStatus();
            DebugRC.showLog(TAG, "stat", name +" "+packagename+" "+stat);
            // Only rows still at status "0" are considered here; the callbacks in creditOffer set
            // "1" or "2".
            if (stat.equalsIgnoreCase("0")) {
                DebugRC.showLog(TAG, "stat", packagename + " " + stat);
                boolean installed = appInstalledOrNot(packagename);
                if (installed) {
                    DebugRC.showLog(TAG, "installed", "inst");
                    creditOffer(user_id, name);

                } else {
                    // Not Installed
                    DebugRC.showLog(TAG, "not installed", "not inst");
                }
            }
            // This second check credits rows whose package value is "wallnut" without looking for
            // an installed app, and it runs independently of the install check above.
            if (stat.equalsIgnoreCase("0")) {
                if (packagename.equalsIgnoreCase("wallnut")) {
                    DebugRC.showLog(TAG, "status", stat + packagename);
                    creditOffer(user_id, name);
                }
            }


            // Two-second pause between rows; it does not wait for the enqueued replies.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }

        return "done";
    }


    /**
     * Takes a package name in uri. getPackageInfo throws NameNotFoundException when no such
     * package is found, which yields false.
     */
    public boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = mContext.getPackageManager();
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

        int m = new Random().nextInt(8999) + 1000;

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The credit request carries only the user id and offer name, and its reply is handled
        // asynchronously.
        Call<MoviesResponse> call = apiService.offer_credit(userid, offerName);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {

                // A missing body, as with an error status, goes to onFailure, which ignores it, so
                // the row stays at "0".
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();
                // On "1" the row is given status "1" and the server's own message is shown. On "2"
                // only the status changes, and other codes leave the row untouched.
                if (success.equalsIgnoreCase("1")) {
                    db.updateContact(new OfferClick(offerName, "1"));
                    String mess = response.body().getMessage();
                    sendNotification(mess);

                } else if (success.equalsIgnoreCase("2")) {
                    db.updateContact(new OfferClick(offerName, "2"));
                }


            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
            }
        });

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        DebugRC.showLog(TAG, "progress", "dismiss");
        // Always reports "done"; the credit and bonus callbacks may still be pending at this
        // point.
        mResponder.onOffersChecked(result);
    }

    public void nointeraction(final String message, String userid, String bonus){

        // The stored balance, defaulting to 10, is sent alongside the bonus amount; nothing in
        // this class updates the saved balance.
        int realbal = quickstartPreferences.getInt("userbalance", 10);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call = apiService.nointeraction(userid, bonus, realbal);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();
                // Only code "1" shows the preset bonus message. Any other reply is dropped and the
                // counter has already been saved, so the bonus is not requested again at that
                // count.
                if (success.equalsIgnoreCase("1")) {

                    sendNotification(message);

                } else if (success.equalsIgnoreCase("2")) {

                }

            }
            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Records the message and posts a notification. The id from nextInt(8999)+1000 falls in
     * 1000..9998 and keys the stored message, the PendingIntent request code and the notification
     * itself.
     */
    private void sendNotification(String message) {

        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String format = s.format(new Date());
        Random random = new Random();
        int notificationId = random.nextInt(8999) + 1000;

        DatabaseHandler db = new DatabaseHandler(mContext);
        db.addContact(new Contact(notificationId, message, format, "0","0"));

        // This custom broadcast lets registered receivers react once the message has been stored.
        mContext.sendBroadcast(new Intent("com.rawman.notification"));

        Intent intent = new Intent(mContext, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle("RichCash");
        bigText.setSummaryText("RichCash : Free Mobile Recharge");

        // The vibration pattern waits 200 ms and then vibrates for 1000 ms, and tapping opens the
        // splash screen and dismisses the notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(R.mipmap.logo).setContentTitle("RichCash").setContentText(message)
                .setLargeIcon(icon)
                .setStyle(bigText)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{200, 1000})
                .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());

    }

}
