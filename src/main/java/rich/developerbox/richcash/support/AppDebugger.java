package rich.developerbox.richcash.support;

import android.content.Context;
import android.util.Log;

/**
 * <h1>Base class to hold the debugger methods</h1>
 */
public class AppDebugger {
    /**
     * Base TAG to be used in the normal
     * log output
     */
    private static final String TAG = AppDebugger.class.getSimpleName();
    /**
     * Toggle to hide/show log and toast
     * log details
     */
    public static final boolean APP_DEBUGGING = false;
    /**
     * To hold sub tag
     */
    private String mSubTag;
    /**
     * To hold the context
     */
    private Context mContext;

    /**
     * Constructor to hold the context
     * @param context
     */
    public AppDebugger(Context context, String subTag){
        this.mContext = context;
        mSubTag = subTag;
    }

    /**
     * Logs a note when no context is set
     * @param clazz The class in which it's called
     * @param message The message to be shown
     */
    public void showLog(String clazz, String message){
        if(mContext == null)
            Log.d(TAG, "No context!!");
    }

    /**
     * Logs a note when no context is set
     * @param clazz The class in which it's called
     * @param message The message to be shown
     */
    public void showToast(String clazz, String message){
        if(mContext == null)
            Log.d(TAG, "No context!!");
    }

    /**
     * Calls both showLog and showToast
     * @param clazz The class in which it's called
     * @param message A custom message for debugging
     */
    public void showHybrid(String clazz, String message){
        showLog(clazz, message);
        showToast(clazz, message);
    }
}
