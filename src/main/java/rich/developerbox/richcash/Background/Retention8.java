/*
 * Background task that, for each pending row read from RetentionDb, asks the server to credit that
 * row's amount. On success it raises the stored balance and posts a notification. doInBackground
 * reads the user id, loads rows against the current time and calls creditRetention for each row,
 * pausing 4 seconds between them. Each call is only enqueued, so its reply arrives later in a
 * Retrofit callback. That callback updates the row's status and, on success, calls
 * sendNotification, which saves the new balance and records the message through DatabaseHandler.
 * onPostExecute hands "done2" to the responder, possibly before those callbacks have run.
 */
package rich.developerbox.richcash.Background;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
import rich.developerbox.richcash.R;
import rich.developerbox.richcash.Retention;
import rich.developerbox.richcash.RetentionDb;
import rich.developerbox.richcash.SplashScreenActivity;
import rich.developerbox.richcash.TabActivity;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.DebugRC;
import rich.developerbox.richcash.support.QuickstartPreferences;

public class Retention8 extends AsyncTask<String, Integer, String> {

    private static final String TAG = "AlarmServiceRet";

    Context mContext;
    private QuickstartPreferences quickstartPreferences;
    private Retention8Responder mResponder;
    RetentionDb db;
    /**
     * Rows loaded by doInBackground; this field is unset until that method has fetched them.
     */
    List<Retention> contacts;
    String user_id;

    /**
     * The activity serves as the Context for preferences, RetentionDb and, later, the broadcast
     * and notification calls.
     */
    public Retention8(Retention8Responder responder, TabActivity context) {
        mContext = context;
        mResponder = responder;
        quickstartPreferences = new QuickstartPreferences(mContext);
        db = new RetentionDb(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DebugRC.showLog(TAG, "retention", "Downloading");
    }

    @Override
    protected String doInBackground(String... args) {
        // Falls back to "anything" when no id has been stored, and that value is still sent to the
        // server.
        user_id = quickstartPreferences.getString("user_id", "anything");

        // With an empty table the loop is skipped entirely and the task still finishes with the
        // same result.
        if (db.getContactsCount() == 0) {
            DebugRC.showLog(TAG, "aa==0", "if");
        } else {
            DebugRC.showLog(TAG, "aa==0", "else");

            // The current time, formatted as dd-MM-yyyy HH:mm:ss, is passed to getAllContacts,
            // which decides from it which rows to return.
            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String format = s.format(new Date());

            contacts = db.getAllContacts(format);

            if (contacts.size() == 0) {
                DebugRC.showLog(TAG, "0", "0");
            }

            for (int i = 0; i < contacts.size(); i++) {
                Retention cn = contacts.get(i);
                String id = cn.getId();

                String bal = cn.getBal();
                String mess = cn.getMessage();

                // This only enqueues the request, and its outcome is handled asynchronously, so
                // the sleep below spaces requests out but does not wait for their replies.
                creditRetention(id, user_id, bal, mess);

                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {

                }
                // Progress reports the zero-based index of the row just submitted;
                // onProgressUpdate does nothing with it.
                publishProgress(i);
            }

        }

        return "done2";
    }

    public void creditRetention(final String id, String userid, final String bal, final String mess) {
        // Reads the current stored balance, defaulting to 10 when unset. It is sent with the
        // request and captured for the success path, so the success path uses the value read when
        // the request was built.
        int realbal = quickstartPreferences.getInt("userbalance", 10);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final Call<MoviesResponse> call = apiService.retention(userid, bal, realbal);

        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {

                // A missing body, as with an error status, is routed to onFailure, which ignores
                // it, so the row keeps its status.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();
                // Server code "1" marks the row and pays out, and "2" marks it without a payout.
                // Any other code leaves the row unchanged.
                if (success.equalsIgnoreCase("1")) {
                    db.updateContact(new Retention(id, "1"));
                    sendNotification(mess, bal, realbal);
                } else if (success.equalsIgnoreCase("2")) {
                    db.updateContact(new Retention(id, "2"));
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
            }
        });
    }

    private void sendNotification(String message, String bal, int realbal) {

        // bal must be a decimal integer string or parseInt throws. Example: bal "5" with realbal
        // 10 stores 15.
        int upbal = Integer.parseInt(bal);
        upbal = upbal + realbal;
        quickstartPreferences.saveInt("userbalance", upbal);

        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String format = s.format(new Date());
        Random random = new Random();
        // nextInt(8999) yields 0..8998, giving ids 1000..9998. The same id keys the stored
        // message, the PendingIntent request code and the notification, so a repeated id replaces
        // the earlier notification.
        int notificationId = random.nextInt(8999) + 1000;

        DatabaseHandler db = new DatabaseHandler(mContext);
        db.addContact(new Contact(notificationId, message, format, "0", "0"));

        // This custom broadcast lets registered receivers react once the new message has been
        // stored.
        mContext.sendBroadcast(new Intent("com.rawman.notification"));

        Intent intent = new Intent(mContext, SplashScreenActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle("RichCash");
        bigText.setSummaryText("RichCash : Free Mobile Recharge");

        // The vibration pattern waits 200 ms and then vibrates for 1000 ms, and auto-cancel
        // removes the notification when it is tapped.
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

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread and always reports "done2", whether or not any row was found or
        // credited.
        mResponder.onRetentionChecked(result);
    }

}
