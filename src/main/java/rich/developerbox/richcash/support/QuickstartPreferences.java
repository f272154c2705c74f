/*
 * Stores typed values on Android, giving each id its own private SharedPreferences file named
 * after the id, with one entry inside under that same id. Every save and get first checks the
 * app's default SharedPreferences for the id. When the id is there, the method writes the value
 * into the per-id file and removes the entry from the default store, so older data kept there is
 * moved over the first time it is touched. The two-argument getters do the reading; the
 * one-argument getters only supply 0, 0.0f, 0L, false or the ANYTHING marker. The balance and
 * user-id helpers at the end go through the same int and String paths.
 */
package rich.developerbox.richcash.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class QuickstartPreferences {
    /**
     * Where these strings are passed as ids to the methods below, each one names both a
     * preferences file and the key inside it. Changing a value therefore leaves data saved under
     * the old string unread.
     */
    public static final String SAVE_BAL = "balancesaved";
    public static final String DIAMOND_BALANCE = "diamonds_balance";
    public static final String InstallTime = "installtime";
    public static final String Daily_Bonus = "daily_bonus";
    public static final String Three_Notification = "three_notification";
    public static final String User_ID = "user_id";
    public static final String OFFER = "offerdb";
    public static final String DONE_REGISTRATION = "doneregistration";
    public static final String User_Balance = "userbalance";
    public static final String Notification = "com.rawman.notification";
    public static final String FragOne = "com.rawman.fragone";
    public static final String Retro_Count = "retro_count";
    public static final String Hour_Count = "hour_count";
    public static final String Load_Offer_OneTime = "load_offer_onetime";
    public static final String Only_ToStartAlarm = "onlyforstartalarm";
    public static final String DAY = "day";
    public static final String DATE = "date";
    public static final String Rate_Balance = "rate_balance";
    public static final String REF_ID = "ref_id";
    public static final String Arrange = "arrange";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String RET = "user_retention";
    public static final String ID = "id";
    public static final String UPDATE_BALANCE_ACTION = "UPDATE_BALANCE_ACTION";
    public static final String BroadCastRecharge = "com.wallnutstudios.freeatm.Deduct";
    public static final String DEVICE_Online = "device_online";
    public static final String Status_Online = "status_online";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String UNITY_VIDEO_OFFER_NAME = "Daily BONUS";


    public static final String VIDEO_OFFER_COMPLETED_ONCE = "video_offer_completed_once";
    public static final String UNITY_VIDEO_ALARM_STATUS = "unity_video_alarm_status";


    public static final int MAX_BALANCE_TO_SHOW_UNITY_ADS = 45;


    public static final String SERVER_TIME_FOR_VIDEO_ADS = "server_time_for_video_ads";
    public static final String SERVER_DATE_FOR_VIDEO_ADS_SEND = "server_date_for_video_ads_send";

    public static final int MAX_ALLOWED_ADS = 3;


    /**
     * Returned by getString(id) when neither store holds the id, so callers see this literal
     * instead of null; for example getUserId() before any saveUserId call yields "anything".
     */
    private static final String ANYTHING = "anything";

    // Values found in the default SharedPreferences are moved into a per-key SharedPreferences file

    private Context mContext;



    /**
     * The context is kept for every later call, because each method opens both SharedPreferences
     * through it. It must be non-null before any get or save is made.
     */
    public QuickstartPreferences(Context context){

        mContext = context;

    }

    /**
     * Both branches write the new value into the per-id file. When the default store still holds
     * the id, that stale entry is also removed; otherwise a later getInt would copy the old value
     * back over the one saved here.
     */
    public void saveInt(String id, int value)
    {
        SharedPreferences pref_private=mContext.getSharedPreferences(id,Context.MODE_PRIVATE);
        SharedPreferences pref_main=PreferenceManager.getDefaultSharedPreferences(mContext);
        if(pref_main.contains(id))
        {
            // The per-id copy is committed before the default entry is removed, so the id is never
            // missing from both stores between the two commits.
            pref_private.edit().putInt(id, value).commit();
            pref_main.edit().remove(id).commit();
        }
        else
        {
            pref_private.edit().putInt(id, value).commit();
        }

    }

    /**
     * Shorthand for getInt(id, 0), so a missing id reads as 0 and cannot be told apart from a
     * saved 0.
     */
    public int getInt(String id)
    {
        return getInt(id, 0);
    }

    /**
     * When the default store holds the id, its value wins: it overwrites whatever the per-id file
     * had, is then deleted from the default store, and the per-id file is read. Example: the
     * default store holds 50 and the per-id file holds 20; the call writes 50, removes the default
     * entry and returns 50, and later calls read 50 from the per-id file alone. If the id is in
     * neither store, defaultValue comes back and nothing is written.
     */
    public int getInt(String id, int defaultValue)
    {

        SharedPreferences pref_private=mContext.getSharedPreferences(id, Context.MODE_PRIVATE);
        SharedPreferences pref_main=PreferenceManager.getDefaultSharedPreferences(mContext);
        if(pref_main.contains(id))
        {
            // contains() has already confirmed the key, so the stored value is what gets copied;
            // defaultValue here is only the fallback the API requires.
            pref_private.edit().putInt(id, pref_main.getInt(id, defaultValue)).commit();
            pref_main.edit().remove(id).commit();
        }
        return pref_private.getInt(id, defaultValue);


    }
    /**
     * Same pattern as saveInt: the value always goes to the per-id file, and any leftover default
     * entry is dropped so a later read cannot bring it back.
     */
    public void saveString(String id, String value)
    {
        SharedPreferences pref_private=mContext.getSharedPreferences(id,Context.MODE_PRIVATE);
        SharedPreferences pref_main=PreferenceManager.getDefaultSharedPreferences(mContext);
        if(pref_main.contains(id))
        {
            pref_private.edit().putString(id, value).commit();
            pref_main.edit().remove(id).commit();
        }
        else
        {
            pref_private.edit().putString(id, value).commit();
        }
    }

    public String getString(String id)
    {
        return getString(id, ANYTHING);
    }

    /**
     * Migrates exactly like getInt. When the id is in neither store it returns defaultValue, which
     * is ANYTHING when reached through getString(id).
     */
    public String getString(String id, String defaultValue)
    {

        SharedPreferences pref_private=mContext.getSharedPreferences(id, Context.MODE_PRIVATE);
        SharedPreferences pref_main=PreferenceManager.getDefaultSharedPreferences(mContext);
        if(pref_main.contains(id))
        {
            pref_private.edit().putString(id, pref_main.getString(id, defaultValue)).commit();
            pref_main.edit().remove(id).commit();
        }
        return pref_private.getString(id, defaultValue);
    }

    /**
     * Same write-then-remove pattern as saveInt, for floats.
     */
    public void saveFloat(String id, float value) {
        SharedPreferences pref_private = mContext.getSharedPreferences(id, Context.MODE_PRIVATE);
        SharedPreferences pref_main = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (pref_main.contains(id)) {
            pref_private.edit().putFloat(id, value).commit();
            pref_main.edit().remove(id).commit();
        } else {
            pref_private.edit().putFloat(id, value).commit();
        }
    }

    public float getFloat(String id)
    {
        return getFloat(id, 0.0f);
    }

    /**
     * Migrates like getInt, then reads the float from the per-id file; through getFloat(id) the
     * fallback is 0.0f.
     */
    public float getFloat(String id, float defaultValue)
    {

        SharedPreferences pref_private=mContext.getSharedPreferences(id, Context.MODE_PRIVATE);
        SharedPreferences pref_main=PreferenceManager.getDefaultSharedPreferences(mContext);
        if(pref_main.contains(id))
        {
            pref_private.edit().putFloat(id, pref_main.getFloat(id, defaultValue)).commit();
            pref_main.edit().remove(id).commit();
        }
        return pref_private.getFloat(id, defaultValue);
    }



    /**
     * Same write-then-remove pattern as saveInt, for longs.
     */
    public void saveLong(String id, long value)
    {
        SharedPreferences pref_private=mContext.getSharedPreferences(id,Context.MODE_PRIVATE);
        SharedPreferences pref_main=PreferenceManager.getDefaultSharedPreferences(mContext);
        if(pref_main.contains(id))
        {
            pref_private.edit().putLong(id, value).commit();
            pref_main.edit().remove(id).commit();
        }
        else
        {
            pref_private.edit().putLong(id, value).commit();
        }


    }

    public long getLong(String id)
    {
        return getLong(id, 0L);
    }

    /**
     * defaultValue is a boxed Long that is unboxed when it is passed to the SharedPreferences
     * getters, so it must not be null; getLong(id) passes 0L.
     */
    public long getLong(String id, Long defaultValue)
    {

        SharedPreferences pref_private=mContext.getSharedPreferences(id, Context.MODE_PRIVATE);
        SharedPreferences pref_main=PreferenceManager.getDefaultSharedPreferences(mContext);
        if(pref_main.contains(id))
        {
            pref_private.edit().putLong(id, pref_main.getLong(id, defaultValue)).commit();
            pref_main.edit().remove(id).commit();
        }
        return pref_private.getLong(id, defaultValue);
    }

    /**
     * Same write-then-remove pattern as saveInt, for booleans.
     */
    public void saveBool(String id, boolean value)
    {
        SharedPreferences pref_private=mContext.getSharedPreferences(id,Context.MODE_PRIVATE);
        SharedPreferences pref_main=PreferenceManager.getDefaultSharedPreferences(mContext);
        if(pref_main.contains(id))
        {
            pref_private.edit().putBoolean(id, value).commit();
            pref_main.edit().remove(id).commit();
        }
        else
        {
            pref_private.edit().putBoolean(id, value).commit();
        }
    }

    public boolean getBool(String id)
    {
        return getBool(id, false);
    }

    /**
     * Migrates like getInt, then reads the flag; through getBool(id) the fallback is false.
     */
    public boolean getBool(String id, boolean defaultValue)
    {

        SharedPreferences pref_private=mContext.getSharedPreferences(id, Context.MODE_PRIVATE);
        SharedPreferences pref_main=PreferenceManager.getDefaultSharedPreferences(mContext);
        if(pref_main.contains(id))
        {
            pref_private.edit().putBoolean(id, pref_main.getBoolean(id, defaultValue)).commit();
            pref_main.edit().remove(id).commit();
        }
        return pref_private.getBoolean(id, defaultValue);

    }

    /**
     * Reads the int kept under User_Balance, which lives in its own file named "userbalance";
     * returns 0 when no balance has been saved.
     */
    public int getUserBalance() {
        return  getInt(User_Balance);
    }

    /**
     * Lets the caller pick the value returned when no balance has been saved, instead of 0.
     */
    public int getUserBalance(int defaultValue){
        return  getInt(User_Balance, defaultValue);
    }

    public void saveUserBalance(int balance) {
        saveInt(User_Balance, balance);
    }

    /**
     * Returns the ANYTHING marker rather than null until saveUserId has run.
     */
    public String getUserId() {
        return   getString(User_ID);
    }

    public void saveUserId(String userId) {
        saveString(User_ID, userId);
    }
}
