/*
 * Stand-in for the Unity Ads SDK, which no package registry serves. Not the real SDK and shows no
 * ad: once initialized it has an ad ready, unless the system property "unityads.nofill" is "true"
 * (read on every call), in which case the placement reports NO_FILL and the app falls back to
 * AdMob. show() reports start and then COMPLETED to the listener given to initialize(). Every
 * callback is posted to the main looper, as the SDK does on a device.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    private static final String NO_FILL_PROPERTY = "unityads.nofill";
    private static final String PLACEMENT_ID = "rewardedVideo";

    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        NO_FILL
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    /** The stand-in reports no errors; the type is here for the listener's signature. */
    public enum UnityAdsError {
    }

    private static IUnityAdsListener sListener;
    private static boolean sInitialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener) {
        sListener = listener;
        sInitialized = true;
        if (isReady()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsReady(PLACEMENT_ID);
                }
            });
        }
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static PlacementState getPlacementState() {
        if (!sInitialized) {
            return PlacementState.NOT_AVAILABLE;
        }
        return Boolean.getBoolean(NO_FILL_PROPERTY) ? PlacementState.NO_FILL : PlacementState.READY;
    }

    public static boolean isReady() {
        return getPlacementState() == PlacementState.READY;
    }

    public static void show(Activity activity) {
        final IUnityAdsListener listener = sListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(PLACEMENT_ID);
                listener.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
