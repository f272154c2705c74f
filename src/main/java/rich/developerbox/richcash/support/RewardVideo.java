/*
 * Pairs an ad name with a long time value. Both are set at construction and can be replaced
 * through setters; the class does no computation with them.
 */
package rich.developerbox.richcash.support;

public class RewardVideo {
    private String mAdName;
    private long mAdWatchedTime;


    public RewardVideo(String adName, long adWatchTime) {
        mAdName = adName;
        mAdWatchedTime = adWatchTime;
    }

    public String getAdName() {
        return mAdName;
    }

    public void setAdName(String adName) {
        mAdName = adName;
    }

    public long getAdWatchedTime() {
        return mAdWatchedTime;
    }

    public void setAdWatchTime(long adWatchTime) {
        mAdWatchedTime = adWatchTime;
    }
}
