/*
 * Reads and writes app state in one private SharedPreferences file named
 * "rich.developerbox.richcash". It covers an internet-availability flag, ad-watch times stored
 * under caller-supplied keys, the UNITY_AVAILABLE flag and a pending balance. Every method first
 * checks that the constructor received a context; if it did not, the method logs and returns its
 * fallback instead of touching storage. getAdWatchedTime also resets a stored time once the
 * calendar day has changed, so each key's time lasts only for the day it was saved.
 */
package rich.developerbox.richcash.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SharedPref {
    private static final String PENDING_BALANCE = "pending_balance";
    private static final String INTERNET_AVAILABLITY = "INTERNET_AVAILABLITY";
    private static final String UNITY_AVAILABLE = "unity_no_fill";
    /**
     * Default for ad times that were never stored; in getAdWatchedTime it is also the value
     * written back when a new day has started.
     */
    private static final long ZERO = 0;
    public static final String TAG = SharedPref.class.getSimpleName();
    private AppDebugger debug;

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    /**
     * mContext, debug and mSharedPreferences are set together only when context is non-null. The
     * null checks in every method rely on that.
     */
    public SharedPref(Context context) {
        if (context != null) {
            mContext = context;
            debug = new AppDebugger(mContext, TAG);
            mSharedPreferences = mContext.getSharedPreferences("rich.developerbox.richcash", Context.MODE_PRIVATE);
        } else {
            debug.showLog("SharedPref()", "Context is null");
        }

    }

    /**
     * status works as the fallback: it is returned as given when the file is unavailable or the
     * flag was never saved.
     */
    public boolean isInternetAvailable(boolean status) {
        if (mContext == null || mSharedPreferences == null) {
            debug.showLog("isInterentAvailable", "Constructor not called!");
        } else {
            status = mSharedPreferences.getBoolean(INTERNET_AVAILABLITY, status);
        }
        return status;
    }

    public void setInternetAvailablity(boolean status) {
        if (mContext == null || mSharedPreferences == null) {
            debug.showLog("setInternetAvailablity", "Constructor not called!");
        } else {
            // commit() writes synchronously, so the new flag is already on disk when this method
            // returns.
            mSharedPreferences.edit().putBoolean(INTERNET_AVAILABLITY, status).commit();
        }
    }

    /**
     * Both the saved time and the current time are cut to local midnight, and the difference is
     * counted in whole days. If at least one day has passed, the key is reset to 0 and 0 is
     * returned; otherwise the saved millisecond value is returned unchanged.
     */
    public long getAdWatchedTime(String key) {
        // Returned only when the preferences are unavailable; every other path replaces it.
        long time = 16843245;
        if (mContext == null || mSharedPreferences == null) {
            debug.showLog("getAdWatchedTime()", "Constructor not called!");
        } else {
            //retrieve saved time form mSharedPreferences
            long savedTimeInMilis = mSharedPreferences.getLong(key, ZERO);
            Calendar savedCalendar = Calendar.getInstance();
            savedCalendar.setTimeInMillis(savedTimeInMilis);
            // Truncating to midnight makes the test depend on calendar days, not elapsed hours. A
            // value saved at 23:00 yesterday and checked at 01:00 today differs by one day, not
            // two hours.
            savedCalendar.set(Calendar.HOUR_OF_DAY, 0);
            savedCalendar.set(Calendar.MINUTE, 0);
            savedCalendar.set(Calendar.SECOND, 0);
            savedCalendar.set(Calendar.MILLISECOND, 0);

            //get current system time
            Calendar currentSystemTime = Calendar.getInstance();
            currentSystemTime.set(Calendar.HOUR_OF_DAY, 0);
            currentSystemTime.set(Calendar.MINUTE, 0);
            currentSystemTime.set(Calendar.SECOND, 0);
            currentSystemTime.set(Calendar.MILLISECOND, 0);

            long time_diff_in_milis = currentSystemTime.getTimeInMillis() - savedCalendar.getTimeInMillis(); // Value in miliseconds
            // Math.round covers days that are 23 or 25 hours long when daylight saving changes: 23
            // h / 24 h is about 0.96, which rounds to 1. Plain division would give 0.
            long days = Math.round(time_diff_in_milis / (double) TimeUnit.DAYS.toMillis(1));
            // Zero or negative days (same day, or a saved time later than today) keep the saved
            // value.
            if (days > 0) {
               time = ZERO;
                setAdWatchedTime(key, time);
            } else {
                time = savedTimeInMilis;
            }
        }
        return time;
    }

    public void setAdWatchedTime(String key, long time) {
        if (mContext == null || mSharedPreferences == null) {
            debug.showLog("setAdWatchedTime()", "Constructor not called!");
        } else {
            mSharedPreferences.edit().putLong(key, time).commit();
        }
    }

    public boolean getUnityFillRate() {
        boolean available = false;
        if (mContext == null || mSharedPreferences == null) {
            debug.showLog("getUnityFillRate()", "Constructor not called!");
        } else {
            // When the key has never been written, the flag reads as true; false is returned only
            // when it was saved as false or the file is unavailable.
            available = mSharedPreferences.getBoolean(UNITY_AVAILABLE, true);
        }
        return available;
    }

    public void setUnityFillRate(boolean available) {
        if (mContext == null || mSharedPreferences == null) {
            debug.showLog("setUnityFillRate()", "Constructor not called!");
        } else {
            mSharedPreferences.edit().putBoolean(UNITY_AVAILABLE, available).commit();
        }
    }

    public int getPendingBalance() {
        int pending_balance = 0;
        if (mContext == null || mSharedPreferences == null) {
            debug.showLog("getPendingBalance()", "Constructor not called!");
        } else {
            // A balance that was never set reads as 0, the same as the fallback when the file is
            // unavailable.
            pending_balance = mSharedPreferences.getInt(PENDING_BALANCE, 0);
        }
        return pending_balance;
    }

    public void setPendingBalance(int pending_balance) {
        if (mContext == null || mSharedPreferences == null) {
            debug.showLog("setPendingBalance()", "Constructor not called!");
        } else {
            mSharedPreferences.edit().putInt(PENDING_BALANCE, pending_balance).commit();
        }
    }
}
