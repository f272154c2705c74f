/*
 * Lets the user request a password reset by mobile number. sendButton calls resetPassword. It
 * sends the device's ANDROID_ID and the entered number through the Retrofit reset_pass call while
 * a non-cancelable progress dialog is shown. A success value of "1" copies the returned password
 * to the clipboard and posts a notification, which is also stored through DatabaseHandler. A value
 * of "2" shows the server's message. Failures show a generic toast, and the dialog is dismissed in
 * every outcome.
 */
package rich.developerbox.richcash;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.RichCashDialogs;

public class ForgetPasswordActivity extends AppCompatActivity {
    private EditText mEtMobileNo;
    private String mMobileNo;
    private RichCashDialogs mRichCashDialogs;
    private String mDeviceId;
    private ProgressDialog pDialog;

    /**
     * findViewsById must run before setListners, because the listener is attached to mEtMobileNo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword_activity);
        initMembers();
        findViewsById();
        setListners();
    }

    private void initMembers() {
        mRichCashDialogs = new RichCashDialogs(this);
        // ANDROID_ID is a per-device string sent as the reset request's first argument.
        mDeviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private void findViewsById() {
        mEtMobileNo = (EditText) findViewById(R.id.et_mobile_no);
    }

    private void setListners() {
        mEtMobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMobileNo = mEtMobileNo.getText().toString();
                // The check runs when the field is tapped. For example, "98765" has 5 characters,
                // under 10, so the error is shown.
                if (TextUtils.isEmpty(mMobileNo)
                        || mMobileNo.length() < 10) {
                    mEtMobileNo.setError(getString(R.string.error_invalid_mobile_no));
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //Method for back transition
    public void backButton(View view) {
        onBackPressed();
    }
    public void sendButton(View view) {
        resetPassword();
    }

    public void resetPassword() {

        // Only emptiness blocks the request here; the 10-character rule above is not applied.
        if (!mEtMobileNo.getText().toString().isEmpty()) {

            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Sending Request");
            pDialog.setIndeterminate(false);
            // Non-cancelable, so the dialog stays until one of the callbacks dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();


            //creating the api interface
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            //now making the api call
            Call<MoviesResponse> call = apiService.reset_pass(mDeviceId, mEtMobileNo.getText().toString());

            //finally performing the call
            call.enqueue(new retrofit2.Callback<MoviesResponse>() {
                @Override
                public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                    // Retrofit gives a null body for unsuccessful responses. Routing them to
                    // onFailure makes sure the toast appears and the dialog is dismissed.
                    if (response.body() == null) {
                        onFailure(call, new Throwable("HTTP " + response.code()));
                        return;
                    }

                    String success = response.body().getSuccess();

                    // Only "1" and "2" get handling; any other value just closes the dialog.
                    if (success.equalsIgnoreCase("1")) {
                        String pass = response.body().getPassword();
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Clip", pass);
                        // This replaces whatever the clipboard held, so the new password can be
                        // pasted on the login screen.
                        clipboard.setPrimaryClip(clip);

                        sendNotification(pass);

                    } else if (success.equalsIgnoreCase("2")) {
                        String message = response.body().getMessage();



                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    pDialog.dismiss();

                }

                @Override
                public void onFailure(Call<MoviesResponse> call, Throwable t) {

                    // Used both for network errors and for null-body responses forwarded from
                    // onResponse.
                    Toast.makeText(getApplicationContext(), "Oops!!! Something went wrong. \n Please restart the App.", Toast.LENGTH_LONG).show();
                    pDialog.dismiss();

                }
            });


        } else {
            //Toast with the message
            Toast.makeText(this, "Please input a mobile no", Toast.LENGTH_SHORT).show();

        }


    }


    private void sendNotification(String password) {


        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());

        String msg = "Your password has been reset to- "+password+". Now, you can Login using this password.";

        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Random r=new Random();
        // nextInt(8999) returns 0 to 8998, so ids run from 1000 to 9998. One id serves as the
        // stored Contact id, the PendingIntent request code and the notification id. Two resets
        // that draw the same value would share a notification slot, and the newer one would
        // replace the older.
        int notificationId=r.nextInt(8999)+1000;
        DatabaseHandler db = new DatabaseHandler(this);
        // Stored with status "0" and count "0", alongside the message and a timestamp in
        // dd-MM-yyyy HH:mm:ss format.
        db.addContact(new Contact(notificationId, msg, currentDateandTime, "0", "0"));

        // A distinct request code per notification keeps each one's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not overwrite another notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(msg);
        bigText.setBigContentTitle("RichCash");
        bigText.setSummaryText("RichCash : Free Mobile Recharge");


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentTitle("RichCash")
                        .setContentText(msg)
                        .setLargeIcon(icon)
                        .setStyle(bigText)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{200, 1000})
                        .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

}
