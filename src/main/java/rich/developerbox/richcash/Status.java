/*
 * Marks the user as online in local preferences and reports a status to the server, running on the
 * IntentService worker thread. onHandleIntent writes status_online = 1, reads the stored user id,
 * sets and then cancels a one-minute StatusAlarm broadcast, and enqueues a status call with "0"
 * whose reply is ignored.
 */
package rich.developerbox.richcash;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.alarms.StatusAlarm;

public class Status extends IntentService {

    String user_id;
    SharedPreferences sharedPreferences;

    public Status() {
        super("Status");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onHandleIntent(Intent intent) {

        SharedPreferences statusPreferences = getSharedPreferences("status_online",MODE_PRIVATE);
        SharedPreferences.Editor editor = statusPreferences.edit();
        editor.putInt("status_online",1);
        // commit writes synchronously; this runs on the worker thread, not the main thread.
        editor.commit();
        // Falls back to the string "anything" when no user id is stored, and that value is sent to
        // the server unchanged.
        user_id = new QuickstartPreferences(this).getString("user_id", "anything");

        Intent alarmIntent = new Intent(this, StatusAlarm.class);
        long scTime = 1 * 60 * 1000;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,1258, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + scTime, pendingIntent);
        alarmManager.cancel(pendingIntent);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call = apiService.status(user_id,"0");
        // Both callbacks are empty, so the outcome of the status call has no effect here.
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
            }
            @Override
            public void onFailure(Call<MoviesResponse>call, Throwable t) {
            }
        });
    }
}
