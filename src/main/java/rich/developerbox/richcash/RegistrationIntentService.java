/*
 * Runs on the IntentService worker thread. onHandleIntent fetches the push token synchronously,
 * then registerUser queues the registration call and returns at once, so any broadcast comes later
 * from a Retrofit callback on the main looper. Device and SIM details are read from
 * LoginActivity's static fields when the call is built, so they must already be set when the
 * service is started. A token failure ends the work with a log line and no request or broadcast.
 */
package rich.developerbox.richcash;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.QuickstartPreferences;

/**
 * Gets this install's push token and registers the user (extras mobile_id, user_id, password) with
 * it and LoginActivity's device and SIM details. On success it sends the local broadcast
 * REGISTRATION_COMPLETE with the reply's "refer", which LoginActivity turns into the bonus dialog.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * Serves both as the log tag and, through super(TAG), as the name of the worker thread.
     */
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String mobile_id = intent.getStringExtra("mobile_id");
        String user_id = intent.getStringExtra("user_id");
        String password = intent.getStringExtra("password");

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is acceptable here because onHandleIntent runs
            // off the main thread; an IOException skips registerUser entirely.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);

            registerUser(mobile_id, user_id, password, token);

        } catch (IOException e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    public void registerUser(String mobile_id, String user_id, String password, String token) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call = apiService.user_registration(mobile_id, user_id, password, token,
                LoginActivity.devicedetails, LoginActivity.simdetails);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                String success = response.body().getSuccess();
                // Only a success value of "1", in any case, sends the broadcast. Any other value
                // sends nothing, and a failed call only logs.
                if (success.equalsIgnoreCase("1")) {
                    Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
                    registrationComplete.putExtra("refer", response.body().getRefer());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                Log.d(TAG, "Registration failed", t);
            }
        });
    }
}
