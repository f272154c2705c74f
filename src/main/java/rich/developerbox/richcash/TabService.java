/*
 * Runs in the background to fetch the user's balance and broadcast it under a fixed action string.
 * Each start posts a load one second later. The load enqueues a get_balance call with the user id
 * taken from TabActivity and the app version code. A success code of 1 puts the user id, balance
 * and refid into one shared Intent and broadcasts it. animateTextView uses that same Intent for
 * its step values, so extras set by one broadcast stay on later ones.
 */
package rich.developerbox.richcash;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.QuickstartPreferences;

public class TabService extends Service {
	private static final String TAG = "TabService";
	public static final String BROADCAST_ACTION2="com.wallnutstudios.freeatm.displayevent";
    /**
     * Main-thread handler that delays the load and drops a pending one when the service restarts
     * or stops.
     */
    private final Handler handler = new Handler();
    /**
     * Built once in onCreate and reused for every broadcast, so its extras build up over time.
     */
    Intent intent;

    int version = 0;
    QuickstartPreferences mQuickstartPreferences;
    String user_id;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
            // version stays 0 if the package lookup fails.
            version = pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mQuickstartPreferences = new QuickstartPreferences(this);
        intent = new Intent(BROADCAST_ACTION2);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // user_id is read again on each start, so a later start picks up a changed
        // TabActivity.user_id.
        user_id = TabActivity.user_id;
        // Removing the callback before posting merges starts that arrive within one second into a
        // single load.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            new LoadAll().execute();
        }
    };
    /**
     * doInBackground only enqueues the call, which Retrofit runs on its own thread. The callbacks
     * arrive on the main thread, so the Toast and broadcast run there, and the task's null result
     * is unused.
     */
    class LoadAll extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<MoviesResponse> call = apiService.get_balance(user_id,"1", version);
            call.enqueue(new Callback<MoviesResponse>() {
                @Override
                public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
                    // A null body goes to onFailure, which does nothing, so no broadcast is sent.
                    if (response.body() == null) {
                        onFailure(call, new Throwable("HTTP " + response.code()));
                        return;
                    }
                    String success = response.body().getSuccess();
                    String balance = response.body().getBalance();
                    String id = response.body().getId();
                    String refid = response.body().getRefid();
                    // Code 1 broadcasts the values, 2 shows an error toast, and any other code
                    // does nothing.
                    if (success.equalsIgnoreCase("1")) {
                        showcount(balance, id, refid);
                    } else if (success.equalsIgnoreCase("2")) {
                        Toast.makeText(getApplicationContext(), "Oops, Something Went Wrong", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(Call<MoviesResponse>call, Throwable t) {
                }
            });
            return null;
        }
    }
    /**
     * Sends the same request as LoadAll but runs directly; it passes the id in both the user_id
     * and ref_id slots of the broadcast.
     */
    public void showbalance(){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call = apiService.get_balance(user_id,"1", version);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse>call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();
                String balance = response.body().getBalance();
                String id = response.body().getId();
                if (success.equalsIgnoreCase("1")) {
                    showcount(balance,id,id);
                } else if (success.equalsIgnoreCase("2")) {
                    Toast.makeText(getApplicationContext(), "Oops, Something Went Wrong", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
            }
        });
    }
    /**
     * The balance string travels under mNotifCount; the receiver reads user_id, mNotifCount and
     * ref_id.
     */
    public void showcount(String bal, String id, String ref) {
        intent.putExtra("user_id",id);
        intent.putExtra("mNotifCount",bal);
        intent.putExtra("ref_id",ref);
        sendBroadcast(intent);
    }
    /**
     * Broadcasts "balance" once per integer between the two values. Each is delayed by
     * round(interpolation(step / difference) * 100) * step ms, where step is count - start.
     * Example: 0 to 10, step 5 gives interpolation 0.670, so 67 * 5 = 335 ms. When counting down,
     * the value sent is initialValue - step.
     */
    public void animateTextView(int initialValue, int finalValue) {
        final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(0.8f);
        final int start = Math.min(initialValue, finalValue);
        final int end = Math.max(initialValue, finalValue);
        final int difference = Math.abs(finalValue - initialValue);
        // Bound to the calling thread's Looper, so the caller must have one.
        Handler handler = new Handler();
        for (int count = start; count <= end; count++) {
            // When both values are equal, difference is 0 and the ratio is 0/0 = NaN; Math.round
            // of NaN is 0, so a single broadcast goes out at once.
            int time = Math.round(decelerateInterpolator.getInterpolation((((float) (count - start)) / difference)) * 100) * (count - start);
            final int finalCount = ((initialValue > finalValue) ? initialValue - (count - start) : count);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.putExtra("balance",finalCount);
                    sendBroadcast(intent);
                }
            }, time);
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    /**
     * Drops a pending load; a call that is already enqueued still delivers its broadcast.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendUpdatesToUI);
        super.onDestroy();
    }
}
