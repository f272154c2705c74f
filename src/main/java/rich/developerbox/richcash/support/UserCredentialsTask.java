/*
 * Drives device-id and mobile-number sign-in and sign-up against a REST API through Retrofit,
 * showing a non-cancelable progress dialog while each call is in flight. Each attempt method
 * enqueues a call, and its callback reads the success code from the response body. Code "1" saves
 * the user in QuickstartPreferences and then either opens TabActivity or hands off to
 * RegistrationIntentService. Code "2" shows a refusal message through RichCashDialogs. The
 * device-id register path falls through into the device login when the server reports the device
 * as already registered. The constructor's context is cast to Activity in several places, so it
 * must be one.
 */
package rich.developerbox.richcash.support;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.LoginActivity;
import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.R;
import rich.developerbox.richcash.RegistrationIntentService;
import rich.developerbox.richcash.TabActivity;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.alarms.AlarmReceiver8;
import rich.developerbox.richcash.support.alarms.AlarmReceiverRet;

/**
 * class for Attempting Registration and Sign Up
 */
public class UserCredentialsTask {

    /**
     * The log tag reuses LoginActivity's simple name, so messages from this class appear under
     * that activity's tag.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();


    /**
     * Request code passed to the Play Services error dialog, which the hosting activity gets back
     * in its result callback when the user acts on that dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static UserCredentialsTask sUserCredentialsTask;
    private static final int PENDING_INTENT_REQUEST_CODE = 7895;
    private QuickstartPreferences mQuickstartPreferences;
    private static final int ALARM_ID = 60000;

    private Context mContext;
    /**
     * The success code, message, password and user id fields are overwritten by each response
     * callback, so they only reflect the most recent reply.
     */
    private String mSuccess;
    private String mMessage;
    private String mPassword;


    /**
     * Static, so the last FieldAuthentication built by getFieldAuthentication is shared by every
     * instance of this class.
     */
    private static FieldAuthentication sFieldAuthentication;
    /**
     * Static but assigned in the constructor, so the callbacks of every instance use the dialogs
     * helper from the most recently constructed task.
     */
    private static RichCashDialogs sRichCashDialogs;
    private String mUserId;

    /**
     * All three dialogs are built once in the constructor and reused for every attempt.
     */
    public ProgressDialog mRegisterProgressDialog,mCheckingAvailablityProgressDialog,mLoggingInProgressDialog;
    private ApiInterface mApiInterface;

    public UserCredentialsTask(Context context, RichCashDialogs richCashDialogs) {
        mContext = context;
        this.sRichCashDialogs = richCashDialogs;
        // The API proxy is created once per task and shared by every call made below.
        mApiInterface= ApiClient.getClient().create(ApiInterface.class);
        // The dialogs are built here so they exist before any attempt method calls show on them.
        checkingAvalabilityDialog();
        registerProgressDialog();
        logginInProgressDialog();
        mQuickstartPreferences = new QuickstartPreferences(mContext);
    }

    /**
     * Inner (non-static) class, so it can only be created through an instance of the outer task,
     * as getFieldAuthentication does.
     */
    public class FieldAuthentication {

        protected String mMobileNo;
        protected String mPassword;
        /**
         * With both minimums at zero, a value counts as valid once it has at least one character:
         * "" fails and "5" passes.
         */
        private static final int MINIMUM_MOBILE_NO_LENGTH = 0;
        private static final int MINIMUM_PASSWORD_LENGTH = 0;

        /**
         * initializes mobileNo and password
         *
         * @param mobileNo
         * @param password
         */
        protected FieldAuthentication(String mobileNo, String password) {

            mMobileNo = mobileNo;
            mPassword = password;
        }

        /**
         * checks password is valid or not
         */
        public boolean isPasswordValid() {

            // A null password throws NullPointerException here rather than returning false, and
            // the same holds for a null number below.
            return mPassword.length() > MINIMUM_PASSWORD_LENGTH;
        }

        /**
         * checks mobile number is valid or not
         */
        public boolean isMobileNoValid() {

            return mMobileNo.length() > MINIMUM_MOBILE_NO_LENGTH;
        }
    }
    /**
     * Attempts to sign in with this device's Android id.
     * The passed argument is not used.
     */
    public void attemptLogin(final String deviceId) {

        // The server receives the Android id, and the deviceId parameter plays no part in the
        // request.
        final String androidId  = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Shown before enqueueing. The dialog cannot be cancelled by the user, so each callback
        // path below closes it.
        mLoggingInProgressDialog.show();
        Call<MoviesResponse> call=mApiInterface.Logindeviceid(androidId);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                // A response with no body, such as an HTTP 500 error, is routed to onFailure with
                // a Throwable like "HTTP 500". The user then sees the same generic failure dialog
                // as for a network error.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mSuccess = response.body().getSuccess();
                if(mSuccess.equalsIgnoreCase("1")) {
                    // Saves the Android id as the user id, marks registration done and sets
                    // "forserviceret" to 0 before opening TabActivity. Finishing the current
                    // activity takes the login screen off the back stack.
                    mQuickstartPreferences.saveString("user_id", androidId);
                    mQuickstartPreferences.saveInt("doneregistration", 1);
                    mQuickstartPreferences.saveInt("forserviceret", 0);
                    mContext.startActivity(new Intent(mContext, TabActivity.class));
                    ((Activity) mContext).finish();
                }
                else if(mSuccess.equalsIgnoreCase("2")){
                    // Code "2" shows a fixed resource message rather than the server's text. Any
                    // other code only closes the progress dialog.
                    sRichCashDialogs.standard("",mContext.getString(R.string.failure_login_message),"OK", true);
                }
                if(mLoggingInProgressDialog.isShowing()){
                    mLoggingInProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                // The Throwable's text is not shown, so every failure gets the same resource
                // message.
                sRichCashDialogs.standard("",mContext.getString(R.string.something_went_wrong_during_login),"OK", false);
                if(mLoggingInProgressDialog.isShowing()){
                    mLoggingInProgressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Attempts to sign in the credentials specified by the login form.
     * The device id argument is not used; the Android id is sent instead.
     */
    public void attemptLogin(String mobileNo, String password,final String deviceId) {


        final String androidId  = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Final copy so the anonymous callback can capture the mobile number.
        final String finalMobileNo=mobileNo;
        mLoggingInProgressDialog.show();
        Call<MoviesResponse> call=mApiInterface.Loginmobile(androidId,mobileNo,password);

        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mSuccess = response.body().getSuccess();
                if(mSuccess.equalsIgnoreCase("1")) {
                    // Unlike the device login, the saved user id is the mobile number the user
                    // typed.
                    mQuickstartPreferences.saveString("user_id", finalMobileNo);
                    mQuickstartPreferences.saveInt("doneregistration", 1);
                    mQuickstartPreferences.saveInt("forserviceret", 0);
                    mContext.startActivity(new Intent(mContext, TabActivity.class));
                    ((Activity) mContext).finish();
                }
                else if(mSuccess.equalsIgnoreCase("2")){
                    // A refusal here shows the server's own message text.
                    mMessage=response.body().getMessage();
                    sRichCashDialogs.standard("",mMessage,"OK", true);
                }

                // Closed on every response path, including after finish() on success.
                mLoggingInProgressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                sRichCashDialogs.standard("",mContext.getString(R.string.something_went_wrong_during_login),"OK", false);
                mLoggingInProgressDialog.dismiss();
            }
        });
    }


    /**
     * returning getFieldAuthentication to login activity
     *
     * @param mobileNo
     * @param password
     */
    public UserCredentialsTask.FieldAuthentication getFieldAuthentication(String mobileNo, String password) {

        // Each call replaces the shared static instance.
        sFieldAuthentication = new UserCredentialsTask.FieldAuthentication(mobileNo, password);
        return sFieldAuthentication;
    }




    /**
     * Schedules two repeating wake-up alarms. AlarmReceiver8 first fires 3 minutes from now (3 *
     * 60 * 1000 = 180000 ms) and then every 180000 ms. AlarmReceiverRet first fires after 5
     * minutes and then every 300000 ms. Because the repeating is inexact, the system may shift
     * delivery to batch alarms.
     */
    private void setalarms()
    {
        Intent intent1 = new Intent(mContext, AlarmReceiver8.class);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent, so calling
        // this again reschedules each alarm instead of adding a second one.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, 7895, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager1 = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
        manager1.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (3 * 60 * 1000), (180 * 1000), pendingIntent1);


        Intent intent = new Intent(mContext, AlarmReceiverRet.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 145236, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (5 * 60 * 1000), (300 * 1000), pendingIntent);
    }



    /**
     * Checks whether the given device id can be registered and registers it;
     * if the device is already registered, logs in instead.
     */
    public void attemptRegister(String deviceId) {
        final String finalDeviceId = deviceId;
        mCheckingAvailablityProgressDialog.show();
        mQuickstartPreferences.getInt("doneregistration");
        // The device id is sent as both the device id and the user id, with a single space as the
        // password.
        Call<MoviesResponse> call=mApiInterface.user_id_checking(deviceId,deviceId," ");
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mUserId = finalDeviceId;
                mSuccess = response.body().getSuccess();
                mMessage = response.body().getMessage();
                // "1" means the id is free, so registration continues with the device id as user
                // id and an empty password.
                if(mSuccess.equalsIgnoreCase("1")) {
                    mPassword = response.body().getPassword();
                    userRegistration(finalDeviceId,finalDeviceId,"");

                }

                else if(mSuccess.equalsIgnoreCase("2")){

                    // Only these two exact server messages trigger the automatic login. Any other
                    // refusal text is shown to the user as it came.
                    String message = "Your Device is Already Registered.";
                    String message2 = "Your Device is Already Registered with One-Click Sign Up.";
                    if (TextUtils.equals(mMessage, message) || TextUtils.equals(mMessage, message2)) {
                        // The checking dialog is closed before attemptLogin shows the logging-in
                        // dialog, so the two are not on screen together.
                        if(mCheckingAvailablityProgressDialog.isShowing()){
                            mCheckingAvailablityProgressDialog.dismiss();
                        }
                        // attemptLogin ignores this argument and logs in with the Android id it
                        // reads itself.
                        attemptLogin(finalDeviceId);
                    }
                    else{
                        sRichCashDialogs.standard("Message",mMessage,
                                "OK", false);
                    }
                }

                // After a "1" reply only the checking dialog is closed here, and the registering
                // dialog opened by userRegistration stays showing.
                if(mCheckingAvailablityProgressDialog.isShowing()){
                    mCheckingAvailablityProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                // A response with a null body also lands here through the guard at the top of
                // onResponse.
                sRichCashDialogs.standard("",mContext.getString(R.string.something_went_wrong),"OK", true);
                if(mCheckingAvailablityProgressDialog.isShowing()){
                    mCheckingAvailablityProgressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Checks whether the credentials specified by the registration form can be
     * registered and registers them.
     */
    public void attemptRegister(String mobileNo, final String password,final String deviceId) {


        final String finalMobileNo=mobileNo;


        mCheckingAvailablityProgressDialog.show();
        // Sends the typed mobile number and password with the device id. On success the same
        // password is passed unchanged to userRegistration.
        Call<MoviesResponse> call=mApiInterface.user_id_checking(deviceId,mobileNo,password);

        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                mUserId = finalMobileNo;
                mSuccess = response.body().getSuccess();
                mMessage = response.body().getMessage();
                if(mSuccess.equalsIgnoreCase("1")) {
                    mPassword = response.body().getPassword();
                    userRegistration(deviceId, finalMobileNo, password);
                }

                else if(mSuccess.equalsIgnoreCase("2")){

                    sRichCashDialogs.standard("",mMessage,
                              "OK", true);
                }

                // Closed on every response path, so after success the registering dialog from
                // userRegistration is the one left on screen.
                mCheckingAvailablityProgressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                sRichCashDialogs.standard("",mContext.getString(R.string.something_went_wrong),"OK", true);
                mCheckingAvailablityProgressDialog.dismiss();
            }
        });


    }


    /**
     * Saves the user id and, when Play Services are available, starts
     * RegistrationIntentService with the device id, user id and password.
     */
    private void userRegistration(String deviceId, String user_id, String passw) {
        // The user id is saved before the Play Services check, so it is stored even when the
        // service is not started.
        mRegisterProgressDialog.show();
        mQuickstartPreferences.saveString("user_id", user_id);
        // Without Play Services no service starts and the registering dialog stays visible.
        // checkPlayServices has by then shown an error dialog or finished the activity.
        if (checkPlayServices()) {
            // The service receives the device id, user id and password as string extras under
            // "mobile_id", "user_id" and "password".
            Intent intent = new Intent(mContext, RegistrationIntentService.class);
            intent.putExtra("mobile_id",deviceId);
            intent.putExtra("user_id",user_id);
            intent.putExtra("password",passw);
            mContext.startService(intent);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows the Play
     * Services error dialog on the activity, and any other problem logs and finishes the activity.
     * Both of those cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog((Activity) mContext, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                ((Activity) mContext).finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Not cancelable, so only code can close it.
     */
    private void registerProgressDialog() {
        mRegisterProgressDialog = new ProgressDialog(mContext);
        mRegisterProgressDialog.setMessage(mContext.getString(R.string.registering_you));
        mRegisterProgressDialog.setIndeterminate(false);
        mRegisterProgressDialog.setCancelable(false);
    }
    /**
     * Shown while the server checks whether an id can be registered, and closed in both register
     * callbacks.
     */
    private void checkingAvalabilityDialog() {
        mCheckingAvailablityProgressDialog = new ProgressDialog(mContext);
        mCheckingAvailablityProgressDialog.setMessage(mContext.getString(R.string.checking_availability));
        mCheckingAvailablityProgressDialog.setIndeterminate(false);
        mCheckingAvailablityProgressDialog.setCancelable(false);
    }

    /**
     * Shown by both login methods, and closed in each of their callbacks.
     */
    private void logginInProgressDialog() {
        mLoggingInProgressDialog = new ProgressDialog(mContext);
        mLoggingInProgressDialog.setMessage(mContext.getString(R.string.logging_in));
        mLoggingInProgressDialog.setIndeterminate(false);
        mLoggingInProgressDialog.setCancelable(false);
    }
    private final Handler handler = new Handler();
}
