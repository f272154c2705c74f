/*
 * Stand-in for the Unity Ads SDK, which no package registry serves. Not the real SDK: only the
 * callbacks this app implements (UnityRewardActivity). UnityAds (this folder) calls them on the
 * main looper.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message);
}
