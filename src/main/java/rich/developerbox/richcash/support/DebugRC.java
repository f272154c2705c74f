/*
 * Static logging entry points that take class and method names, a message and, for toasts, a
 * Context. Every body is empty, so calls have no effect whatever arguments are passed.
 */
package rich.developerbox.richcash.support;

import android.content.Context;

/**
 * Logging hooks; with logging disabled they do nothing.
 */

public class DebugRC {
    private static final String TAG = DebugRC.class.getSimpleName();

    private static final boolean ENABLE_LOGGING = false;


    public static void showLog(String className, String methodName, String message) {
    }

    public static void showToast(Context context, String className, String methodName, String toastMessage) {
    }


    public static void showHybridLog(Context context, String className, String methodName, String toastMessage) {
    }
}
