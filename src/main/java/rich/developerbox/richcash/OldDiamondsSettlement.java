/*
 * Turns a legacy diamond balance stored in the "diamonds_balance" preferences into account money
 * credited through the server. oldDiamondSetup reads the balance, converts it and caps the user's
 * total at 45, then either calls creditDiamondBalance or clears the preferences.
 * creditDiamondBalance clears them only after the server returns success "1". It then raises the
 * locally cached balance and calls sendNotification, which posts the message and also stores it in
 * DatabaseHandler. getInstance lazily creates one shared object.
 */
package rich.developerbox.richcash;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.DebugRC;
import rich.developerbox.richcash.support.QuickstartPreferences;

public class OldDiamondsSettlement {

    private static final String TAG = OldDiamondsSettlement.class.getSimpleName();

    private static OldDiamondsSettlement sOldDiamondsSettlement;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static OldDiamondsSettlement getInstance() {
        if (sOldDiamondsSettlement == null) {
            sOldDiamondsSettlement = new OldDiamondsSettlement();
        }
        return sOldDiamondsSettlement;
    }

    private OldDiamondsSettlement() {

    }

    public void oldDiamondSetup(Context context) {

        QuickstartPreferences quickstartPreferences = new QuickstartPreferences(context);
        int diamondBalance = 0;

        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("diamonds_balance", Context.MODE_PRIVATE);

            DebugRC.showLog(TAG, "oldDiamondSetup", "Checking DIAMOND BALANCE exists or not!");

            // When the key is absent the balance stays 0, which falls through to clearing the
            // preferences.
            if (sharedPreferences.contains("diamonds_balance")) {
                DebugRC.showLog(TAG, "oldDiamondSetup", "DIAMOND BALANCE exists");
                diamondBalance = quickstartPreferences.getInt("diamonds_balance");
                DebugRC.showLog(TAG, "oldDiamondSetup", "DIAMOND BALANCE exists: " + diamondBalance);
            }

            // Balances of 50 or less earn nothing and are cleared. Above that, diamonds/100 is
            // rounded half up and doubled: 130 gives 1.3, then 1, then 2; 150 gives 1.5, then 2,
            // then 4.
            if (diamondBalance > 50) {

                float value = (float) diamondBalance / 100;
                int money = Math.round(value);

                money = 2 * money;

                DebugRC.showLog(TAG, "oldDiamondSetup", "diamond converted money: " + money);

                String userID = quickstartPreferences.getUserId();
                int realBalance = quickstartPreferences.getUserBalance();

                // Caps the total at 45: a balance of 40 with 8 to add gives 48, so money becomes
                // 5. A balance already at 45 or more gives money of 0 or less, and the diamonds
                // are cleared with no credit.
                if (realBalance + money >= 45) {
                    DebugRC.showLog(TAG, "oldDiamondSetup", "balance exceeds..");
                    money = 45 - realBalance;
                    DebugRC.showLog(TAG, "oldDiamondSetup", "now it won't xD");
                }

                if (money > 0) {
                    // the diamonds are cleared once this credit succeeds
                    creditDiamondBalance(context, userID, money, realBalance);
                    return;
                }

            }

            DebugRC.showLog(TAG, "oldDiamondSetup", "clearing DiamondPrefs");
            // clear() removes every key in that preferences file, and commit() writes it
            // synchronously.
            sharedPreferences.edit().clear().commit();

        } catch (Exception e) {
            // On any exception the preferences are left as they were, so the next call tries
            // again.
            e.printStackTrace();
        }
    }

    private void creditDiamondBalance(final Context context, String userid, final int amount, final int realbal) {

        final QuickstartPreferences quickstartPreferences = new QuickstartPreferences(context);

        DebugRC.showLog(TAG, "creditDiamondBalance", "crediting for diamonds");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The server gets the user id, the amount and the balance from before the credit.
        Call<MoviesResponse> call = apiService.videobal(userid, amount, realbal);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {

                // A missing body is treated as a failure: toast shown, diamonds kept for a later
                // retry.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();

                if (success.equalsIgnoreCase("1")) {

                    // Diamonds are cleared only here. The new balance adds amount to the cached
                    // balance read now, not to realbal.
                    context.getSharedPreferences("diamonds_balance", Context.MODE_PRIVATE).edit().clear().commit();
                    int prevBalance = quickstartPreferences.getUserBalance();
                    int newBalance = prevBalance + amount;
                    quickstartPreferences.saveUserBalance(newBalance);

                    sendNotification("Successfull... Rs." + amount + " added to your Account, as  settlement of diamonds from Daily " +
                            "BONUS offer. From now on You will directly receive ₹1 for each video.", context);

                    DebugRC.showLog(TAG, "onResponse", "credited: "+ quickstartPreferences.getUserBalance());

                } else if (success.equalsIgnoreCase("2")) {
                    // On "2" the diamonds are kept; any other value does nothing at all.
                    Toast.makeText(context, "Oops!! something went wrong", Toast.LENGTH_LONG).show();
                    DebugRC.showLog(TAG, "onResponse", "creditDiamondBalance: success.equalsignore2");
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                Toast.makeText(context, "Oops!! something went wrong", Toast.LENGTH_LONG).show();
                DebugRC.showLog(TAG, "onFailure", "creditDiamondBalance: " + call.request() + " error: " + t.getLocalizedMessage());
            }
        });
    }


    private void sendNotification(String message, Context context) {
        // Starts TabService, stores the message with a random id in 1000–9999 and two "0" flags,
        // and posts it. The same id serves as the notification id, the PendingIntent request code
        // and the Notification_ID extra, so SplashScreenActivity gets the stored record's id; on a
        // repeated id the newer notification replaces the older one.
        Intent serviceIntent = new Intent(context, TabService.class);
        context.startService(serviceIntent);

        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String datetime = s.format(new Date());

        Random random = new Random();
        int notificationId = random.nextInt(8999) + 1000;

        DatabaseHandler db = new DatabaseHandler(context);

        db.addContact(new Contact(notificationId, message, datetime, "0", "0"));

        Intent intent = new Intent(context, SplashScreenActivity.class);

        intent.putExtra("Notification_ID", notificationId);
        // Together, CLEAR_TOP and CLEAR_TASK make a tap open SplashScreenActivity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle("RichCash");
        bigText.setSummaryText("RichCash : Free Mobile Recharge");


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentTitle("RichCash")
                        .setContentText(message)
                        .setLargeIcon(icon)
                        .setStyle(bigText)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{200, 1000})
                        .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
