/*
 * Shows three daily reward video offers. When one is tapped it plays a Unity video ad, or an AdMob
 * interstitial when Unity has no fill, and credits the user's balance on the server once the ad
 * completes or closes. Per-offer watch timestamps kept in SharedPref drive the screen: calculateUi
 * rebuilds the offer list, hides watched offers, and once all three were watched within a day
 * shows a countdown to local midnight, after which reset clears them. Credits go through
 * creditUser, which parks any amount it cannot send as a pending balance in SharedPref; the next
 * onCreate sends it. A successful credit is broadcast back to this activity's receiver, which
 * refreshes the balance label, and static flags shared by every instance stop two credit requests
 * from running at once.
 */
package rich.developerbox.richcash;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.AppDebugger;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.RewardVideo;
import rich.developerbox.richcash.support.RichCashDialogs;
import rich.developerbox.richcash.support.SharedPref;
import rich.developerbox.richcash.support.alarms.AlarmReceiverVideo;
import rich.developerbox.richcash.support.explosionfield.ExplosionField;

/**
 * Serves as the click listener for the three offer layouts and as the Unity Ads listener passed to
 * UnityAds.initialize in onCreate.
 */
public class UnityRewardActivity extends AppCompatActivity implements View.OnClickListener, IUnityAdsListener {

    private static final String TAG = UnityRewardActivity.class.getSimpleName();
    /**
     * Game id handed to UnityAds.initialize.
     */
    private static final String UNITY_AD_ID = "0000000";
    /**
     * Ad unit of the interstitial created in onCreate and loaded on demand by loadAdmobAd.
     */
    private static final String ADMOB_AD_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Number of offers that must carry a watch timestamp before the day counts as finished; it
     * equals the three entries that setupVideos builds.
     */
    private static final int MAX_AD_COUNT = 3;
    /**
     * Broadcast action and extras sent by creditUser after a successful credit and read by the
     * receiver from createBroadcastReceiver.
     */
    private static final String UPDATE_BALANCE_ON_UI_ACTION = "update_balance_on_ui_action";
    private static final String PREV_BALANCE = "previous_balance";
    private static final String NEW_BALANCE = "new_balance";
    private static final long ONE_SECOND = 1000;
    private static final String AD_ONE_NAME = "Ad_One";
    private static final String AD_TWO_NAME = "Ad_Two";
    private static final String AD_THREE_NAME = "Ad_Three";
    private static final String PLEASE_WAIT = "Please wait..";
    private static final String LOADING_AD = "Loading Ad, Please wait..";
    private static final String TAKING_LONGER_THAN_EXPECTED = "Taking longer than Expected,\nPlease wait...";
    /**
     * With ONE_SECOND ticks, the loading dialogs poll for 30 seconds and switch to the longer
     * message once 15000 ms or less remain.
     */
    private static final long LOADING_AD_TIMEOUT = 30000;//in ms
    private static final int PRICE_PER_AD = 1;
    /**
     * Evaluates to 48 - 1 = 47. watchAdButton refuses to show an ad at a stored balance of 47 or
     * more, so a balance of 46 can still earn one more.
     */
    private static final int BALANCE_BARRIER = 48 - PRICE_PER_AD;
    /**
     * Passed as offerPrice so creditUser sends only what is already pending; a pending 2 is sent
     * as 2.
     */
    private static final int JUST_CREDIT_PENDING_BALANCE = 0;
    /**
     * A stored watch time equal to this marks an offer as not yet watched.
     */
    private static final long ZERO = 0;
    private static final long UNITY_AD_AVAILABILTY_CHECK_DELAY = 5000;
    /**
     * Static and shared by every instance, so onPause removes mAdmobLoader from it explicitly.
     */
    private static final Handler HANDLER = new Handler();

    private QuickstartPreferences mQuickstartPreferences;
    /**
     * The static fields outlive a single activity instance and are shared by all of them.
     */
    private static int sUserBalance;
    private static String sUserId;
    private static String sCurrentlyWatchingAd;
    /**
     * True while a credit request is in flight; creditUser then adds to the pending balance
     * instead of sending a second request.
     */
    private static boolean sCreditUserIsBusy = false;
    private static boolean viaOnCreate;
    private AppDebugger debug;
    private CountDownTimer mLoadingAdCDT;
    private CountDownTimer mCountDownTimerForShowTimer;
    private RichCashDialogs mRichCashDialogs;
    private SharedPref mSharedPref;
    private BroadcastReceiver updateBalanceOnUiReceiver;
    /**
     * Rebuilt by setupVideos on each calculateUi. Index 0, 1 and 2 hold offers one, two and three,
     * and showUnseenAds depends on that order.
     */
    private ArrayList<RewardVideo> mRewardVideos = new ArrayList<>();
    private String millisInTime;
    private Animation mAnimeSlideUp;
    private ProgressDialog mCreditingProgress, mLoadingProgress;
    private InterstitialAd mInterstitialAd;
    // Keeps polling Unity while it may still fill, falls back to AdMob otherwise
    private Runnable mAdmobLoader = new Runnable() {
        @Override
        public void run() {
            if (checkUnityAdsAvailability()) {
                HANDLER.postDelayed(mAdmobLoader, UNITY_AD_AVAILABILTY_CHECK_DELAY);
            } else {
                loadAdmobAd();
            }
        }
    };

    /**
     * Returns true when the placement state is anything other than NO_FILL or NOT_AVAILABLE (for
     * example READY, WAITING or DISABLED), which keeps mAdmobLoader polling. NO_FILL also clears
     * the stored fill flag, so a later showAd goes straight to the interstitial.
     */
    private boolean checkUnityAdsAvailability() {
        boolean tryAgain = false;
        if (UnityAds.getPlacementState().equals(UnityAds.PlacementState.NO_FILL)) {
            mSharedPref.setUnityFillRate(false);
        } else if (!UnityAds.getPlacementState().equals(UnityAds.PlacementState.NOT_AVAILABLE)
                ) {
            tryAgain = true;
        }
        return tryAgain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug = new AppDebugger(this, TAG);
        mSharedPref = new SharedPref(this);
        mQuickstartPreferences = new QuickstartPreferences(this);
        viaOnCreate = true;

        setContentView(R.layout.activity_unity_reward);
        // Registers this activity for the Unity callbacks, so onUnityAdsReady and onUnityAdsFinish
        // arrive here.
        UnityAds.initialize(this, UNITY_AD_ID, this);
        UnityAds.setDebugMode(false);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ADMOB_AD_ID);

        db = new DatabaseHandler(this);
        mRichCashDialogs = new RichCashDialogs(this);

        //initialize explosion field instance by attaching it to the activity
        mExplosionField = ExplosionField.attach2Window(this);

        // Must run before onResume calls calculateUi, because it binds every view that calculateUi
        // and setupAdButton touch.
        initMembers();

        // Cached in statics; creditUser sends sUserId with each request.
        sUserId = mQuickstartPreferences.getUserId();
        sUserBalance = mQuickstartPreferences.getUserBalance();

        // A balance left pending by an earlier failed or overlapping credit is sent with nothing
        // added; a pending 3 leaves in a request carrying 3.
        if (mSharedPref.getPendingBalance() > 0) {
            creditUser(JUST_CREDIT_PENDING_BALANCE);
        } else {
            debug.showLog("creditUser()", "pendingBalance is " + mSharedPref.getPendingBalance());
        }

    }

    private ImageView mIvNotifcationButton;
    private TextView mTvNotificationCount;
    private LinearLayout mBtAdOne;
    private LinearLayout mBtAdOneMimiced;
    private LinearLayout mBtAdTwo;
    private LinearLayout mBtAdTwoMimiced;
    private LinearLayout mBtAdThree;
    private LinearLayout mBtAdThreeMimiced;
    private Button mBtAdFive;
    private TextView mOfferTitle;
    private RelativeLayout mRlTimerLayout;
    DatabaseHandler db;
    private TextView mTvTransactionsButton;
    private ExplosionField mExplosionField;
    private TextView mTvFlyingDiamond;
    private TextView mTvVideoOfferPrice;
    private TextView mTvTimer;

    /**
     * Binds the views, prepares both progress dialogs, and builds the two balance animations that
     * chain into each other: the flying label slides up, then the balance label bounces.
     */
    private void initMembers() {
        mBtAdOne = (LinearLayout) findViewById(R.id.ll_offer_1);
        mBtAdTwo = (LinearLayout) findViewById(R.id.ll_offer_2);
        mBtAdThree = (LinearLayout) findViewById(R.id.ll_offer_3);
        mBtAdOneMimiced = (LinearLayout) findViewById(R.id.ll_offer_1_mimiced);
        mBtAdTwoMimiced = (LinearLayout) findViewById(R.id.ll_offer_2_mimiced);
        mBtAdThreeMimiced = (LinearLayout) findViewById(R.id.ll_offer_3_mimiced);

        // The mimiced layouts never take taps; adBtnAnim only fades their background colour.
        mBtAdOneMimiced.setEnabled(false);
        mBtAdTwoMimiced.setEnabled(false);
        mBtAdThreeMimiced.setEnabled(false);

        initCreditingProgress();
        initLoadingAdProgress();

        mBtAdOne.setOnClickListener(this);
        mBtAdTwo.setOnClickListener(this);
        mBtAdThree.setOnClickListener(this);
        mOfferTitle = (TextView) findViewById(R.id.title);
        mOfferTitle.setText("Daily BONUS");
        mTvTransactionsButton = (TextView) findViewById(R.id.tv_transactions_btn);
        mIvNotifcationButton = (ImageView) findViewById(R.id.iv_notification_icon_btn);
        mTvNotificationCount = (TextView) findViewById(R.id.tv_notification_count);
        mTvFlyingDiamond = (TextView) findViewById(R.id.tv_flying_diamond);
        mTvVideoOfferPrice = (TextView) findViewById(R.id.tv_video_offer_price_ribbon);

        // The ribbon text is fixed here and does not follow PRICE_PER_AD.
        mTvVideoOfferPrice.setText("\u20b9 3");

        mRlTimerLayout = (RelativeLayout) findViewById(R.id.timerLayout);
        mTvTimer = (TextView) findViewById(R.id.tv_timer);
        // Stays hidden until the 3 second delay in showTimer reveals it.
        mRlTimerLayout.setVisibility(View.GONE);
        mRlTimerLayout.setClickable(false);

        // Bounces the balance label from scale 1 to 1.5 and back over 350 ms; the slide-up
        // listener below starts it.
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator xDiamond = ObjectAnimator.ofFloat(mTvTransactionsButton, View.SCALE_X, 1.0f, 1.5f, 1.0f);
        ObjectAnimator yDiamond = ObjectAnimator.ofFloat(mTvTransactionsButton, View.SCALE_Y, 1.0f, 1.5f, 1.0f);
        animatorSet.playTogether(xDiamond, yDiamond);
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.setDuration(350);

        mAnimeSlideUp = AnimationUtils.loadAnimation(UnityRewardActivity.this, R.anim.slid_up);
        mAnimeSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide-up ends, the flying label is hidden and the balance label
                // bounces.
                mTvFlyingDiamond.setVisibility(View.GONE);
                animatorSet.start();
                mAnimeSlideUp.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mTvTransactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnityRewardActivity.this, TransactionsActivity.class));
            }
        });
        mIvNotifcationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnityRewardActivity.this, NotificationActivity.class));
            }
        });
    }

    private void initCreditingProgress() {
        mCreditingProgress = new ProgressDialog(this);
        mCreditingProgress.setMessage(PLEASE_WAIT);
        mCreditingProgress.setIndeterminate(false);
        mCreditingProgress.setCancelable(false);
    }

    /**
     * Shows only while the window has focus. Otherwise creditUser carries on without a dialog.
     */
    private void showCreditingProgress() {
        if (mCreditingProgress != null && !mCreditingProgress.isShowing() && hasWindowFocus()) {
            mCreditingProgress.show();
        }
    }

    public void hideCreditingProgress() {
        if (mCreditingProgress != null && mCreditingProgress.isShowing()) {
            mCreditingProgress.dismiss();
        }
    }

    /**
     * A positive count shows the badge with that number, so 4 shows "4". Zero or less hides the
     * badge with INVISIBLE, which keeps its space in the layout.
     */
    private void updateNotificationCount(int unseenContacts) {

        if (unseenContacts > 0) {
            mTvNotificationCount.setVisibility(View.VISIBLE);
            mTvNotificationCount.setText("" + unseenContacts);
            mTvNotificationCount.setBackgroundResource(R.drawable.notification_badge);
            mIvNotifcationButton.setBackgroundResource(R.drawable.notification);
        } else {
            mTvNotificationCount.setVisibility(View.INVISIBLE);
            mIvNotifcationButton.setBackgroundResource(R.drawable.notification_icon);
        }
    }

    /**
     * Central redraw, called from onResume, after each ad and from reset. setupVideos must fill
     * mRewardVideos before checkAllSeen and showUnseenAds read it.
     */
    private void calculateUi() {
        mTvTransactionsButton.setText("\u20b9 " + mQuickstartPreferences.getUserBalance());
        updateNotificationCount(db.getUnreadCount());
        setupVideos();

        // Example: all three timestamps are set but one is two days old. allSeenToday is false, so
        // reset clears them and redraws before showUnseenAds runs on the fresh list.
        if (checkAllSeen()) {
            if (allSeenToday()) {
                showTimer(mTvTimer);
            } else {
                reset();
            }
        }
        showUnseenAds();
    }

    private void setupVideos() {
        mRewardVideos.clear();
        mRewardVideos.add(new RewardVideo(AD_ONE_NAME, mSharedPref.getAdWatchedTime(AD_ONE_NAME)));
        mRewardVideos.add(new RewardVideo(AD_TWO_NAME, mSharedPref.getAdWatchedTime(AD_TWO_NAME)));
        mRewardVideos.add(new RewardVideo(AD_THREE_NAME, mSharedPref.getAdWatchedTime(AD_THREE_NAME)));
    }


    /**
     * Counts offers with a non-zero timestamp; with three offers it is true only when every one
     * has been watched.
     */
    private boolean checkAllSeen() {
        int watchedAds = 0;
        for (int i = 0; i < mRewardVideos.size(); i++) {
            if (mRewardVideos.get(i).getAdWatchedTime() != ZERO) {
                watchedAds++;
            }
        }
        return watchedAds >= MAX_AD_COUNT;
    }


    private void startflyRupeeAnimation() {
        mTvFlyingDiamond.setVisibility(View.VISIBLE);
        mTvFlyingDiamond.startAnimation(mAnimeSlideUp);
    }

    private void stopFlyRupeeAnimation() {
        mTvFlyingDiamond.setVisibility(View.GONE);
        mAnimeSlideUp.cancel();
    }


    /**
     * Counts "today" as fewer than 24 full hours since the watch time, not the calendar date,
     * because TimeUnit.DAYS.convert truncates: 23h59m gives 0 and counts, 24h gives 1 and does
     * not.
     */
    private boolean allSeenToday() {
        long currentTime = System.currentTimeMillis();
        int todayCount = 0;

        for (int i = 0; i < mRewardVideos.size(); i++) {

            long diff = currentTime - mRewardVideos.get(i).getAdWatchedTime();
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (diffDays == ZERO) {
                todayCount++;
            }
        }
        return todayCount >= MAX_AD_COUNT;
    }

    /**
     * Runs two timers. A 3 second one-shot reveals the timer overlay and schedules a one-time
     * alarm; a second timer ticks every second until local midnight and then calls reset. With a
     * null view, as from onResume, only the midnight reset has any effect.
     */
    private void showTimer(final TextView timerText) {


        long showTimerVisibiltyDelay = 3000;
        new CountDownTimer(showTimerVisibiltyDelay, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                //EMPTY
            }

            @Override
            public void onFinish() {
                if (timerText != null) {
                    if (hasWindowFocus()) {
                        mRlTimerLayout.setVisibility(View.VISIBLE);
                        // With no listener but clickable set, the overlay takes the touches meant
                        // for the offers beneath it and does nothing with them.
                        mRlTimerLayout.setOnClickListener(null);
                        mRlTimerLayout.setClickable(true);
                    }

                    // A status of 0 means no alarm has been scheduled from here yet. It is set to
                    // 1 afterwards, so later timers do not schedule another.
                    if (mQuickstartPreferences.getInt("unity_video_alarm_status", 0) == 0) {
                        mQuickstartPreferences.saveInt("hour_count", 0);
                        mQuickstartPreferences.saveInt("three_notification", 0);

                        // set alarm start

                        Intent intent = new Intent(UnityRewardActivity.this, AlarmReceiverVideo.class);
                        // A fixed request code with FLAG_UPDATE_CURRENT means a repeat call
                        // updates the same pending intent instead of adding a second one.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityRewardActivity.this, 23434123, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // A one-shot wakeup alarm set a full INTERVAL_DAY (24 hours) from now, not
                        // at midnight.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);

                        mQuickstartPreferences.saveInt("unity_video_alarm_status", 1);

                    }


                }
            }
        }.start();

        // Builds tomorrow at 00:00:00.000 local time. At 21:30:00 the countdown is 2.5 hours, or
        // 9,000,000 ms.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Long tomorrow = c.getTimeInMillis();

        long countDownTime = tomorrow - System.currentTimeMillis();
        // Cancels the previous countdown so only one ticks and calls reset.
        if (mCountDownTimerForShowTimer != null) {
            mCountDownTimerForShowTimer.cancel();
        }
        mCountDownTimerForShowTimer = new CountDownTimer(countDownTime, ONE_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timerText != null) {
                    millisInTime = formatMillis(millisUntilFinished);
                    timerText.setText(millisInTime);
                }
            }

            @Override
            public void onFinish() {
                reset();
                debug.showLog("showTimer(): onFinish()", "Timer Finished!");
            }
        }.start();
    }

    /**
     * Zeroes the in-memory and stored timestamps, hides the timer and redraws. With the stored
     * times at zero, the nested calculateUi sees checkAllSeen as false and does not reset again.
     */
    private void reset() {
        debug.showLog("reset()", "Its New Day!");
        if (mCountDownTimerForShowTimer != null) {
            mCountDownTimerForShowTimer.cancel();
            mCountDownTimerForShowTimer = null;
        }
        mRlTimerLayout.setVisibility(View.GONE);
        mRlTimerLayout.setClickable(false);
        // A new day assumes Unity can fill again, so showAd tries Unity before the interstitial.
        mSharedPref.setUnityFillRate(true);
        for (int i = 0; i < mRewardVideos.size(); i++) {
            mRewardVideos.get(i).setAdWatchTime(ZERO);
        }
        mSharedPref.setAdWatchedTime(AD_ONE_NAME, ZERO);
        mSharedPref.setAdWatchedTime(AD_TWO_NAME, ZERO);
        mSharedPref.setAdWatchedTime(AD_THREE_NAME, ZERO);
        calculateUi();
    }

    /**
     * Uses fixed indexes 0 to 2, matching the three entries setupVideos adds in offer order.
     */
    private void showUnseenAds() {
        setupAdButton(mBtAdOne, mRewardVideos.get(0));
        setupAdButton(mBtAdTwo, mRewardVideos.get(1));
        setupAdButton(mBtAdThree, mRewardVideos.get(2));
    }

    /**
     * An unwatched offer (timestamp 0) is shown and tappable. A watched one loses its listener and
     * goes INVISIBLE, which keeps its slot in the layout.
     */
    private void setupAdButton(LinearLayout adButton, RewardVideo rewardVideo) {
        if (rewardVideo.getAdWatchedTime() == ZERO) {
            adButton.setEnabled(true);
            adButton.setVisibility(View.VISIBLE);
            adButton.setOnClickListener(this);
        } else {
            adButton.setEnabled(false);
            adButton.setVisibility(View.INVISIBLE);
            adButton.setOnClickListener(null);
        }
    }

    /**
     * Maps the tapped layout to its offer name; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_offer_1:
                watchAdButton(v, AD_ONE_NAME);
                break;
            case R.id.ll_offer_2:
                watchAdButton(v, AD_TWO_NAME);
                break;
            case R.id.ll_offer_3:
                watchAdButton(v, AD_THREE_NAME);
                break;
        }
    }

    /**
     * Records which offer was chosen, then picks the ad source. A balance at the barrier only
     * shows a toast. With Unity at NO_FILL, the interstitial starts loading and shows at once if
     * already loaded, or else the AdMob loading dialog waits for it. In every other state, showAd
     * handles Unity.
     */
    private void watchAdButton(View v, String buttonName) {
        // showTimer sets hour_count back to 0 when it schedules the alarm.
        mQuickstartPreferences.saveInt("hour_count", 1);
        sCurrentlyWatchingAd = buttonName;
        debug.showLog("watchAdButton()", "UnityFill: " + UnityAds.getPlacementState());
        // Re-read because a credit may have changed the stored balance since onCreate.
        sUserBalance = mQuickstartPreferences.getUserBalance();
        if (sUserBalance >= BALANCE_BARRIER) {
            showError();
        } else {
            if (UnityAds.getPlacementState().equals(UnityAds.PlacementState.NO_FILL)) {
                mSharedPref.setUnityFillRate(false);
                loadAdmobAd();
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    showAdMobInterstitial();
                } else {
                    showLoadingProgressForAdmob();
                }
            } else {
                showAd();
            }
        }
    }

    private void showError() {
        Toast.makeText(this, "Try again later!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The watch time is stamped just before UnityAds.show, so the offer is hidden after the ad
     * whatever its finish state. When Unity is not ready, a true fill flag waits in the loading
     * dialog; a false one goes to the interstitial, which shows a toast if nothing is loaded.
     */
    private void showAd() {
        if (UnityAds.isReady()) {
            mSharedPref.setAdWatchedTime(sCurrentlyWatchingAd, System.currentTimeMillis());
            UnityAds.show(this);
        } else if (mSharedPref.getUnityFillRate()) {
            showLoadingProgressForUnity();
        } else {
            showAdMobInterstitial();
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // Any placement becoming ready restores the fill flag cleared on NO_FILL.
        mSharedPref.setUnityFillRate(true);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Only COMPLETED earns PRICE_PER_AD. Every finish state still redraws and animates the
        // offer, whose timestamp showAd already set.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            creditUser(PRICE_PER_AD);

        } else if (finishState == UnityAds.FinishState.ERROR) {
            Toast.makeText(this, "Oops, Something went wrong!", Toast.LENGTH_SHORT).show();
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            Toast.makeText(this, "Ad Skipped !", Toast.LENGTH_SHORT).show();
        }
        viaOnCreate = false;
        calculateUi();
        adBtnAnim(sCurrentlyWatchingAd);

    }

    /**
     * Explodes the real offer layout and fades its mimiced layout from colorPrimary to the
     * disabled colour over 1024 ms. An unknown name leaves both views null.
     */
    private void adBtnAnim(String currentlyWatchingAd) {
        View mimicedBtn = null;
        View actualBtn = null;

        switch (currentlyWatchingAd) {
            case AD_ONE_NAME:
                mimicedBtn = mBtAdOneMimiced;
                actualBtn = mBtAdOne;
                break;
            case AD_TWO_NAME:
                mimicedBtn = mBtAdTwoMimiced;
                actualBtn = mBtAdTwo;
                break;
            case AD_THREE_NAME:
                mimicedBtn = mBtAdThreeMimiced;
                actualBtn = mBtAdThree;
                break;
        }

        if (actualBtn != null) {
            // The listener is dropped first so taps during the explosion cannot start another ad.
            actualBtn.setOnClickListener(null);
            mExplosionField.explode(actualBtn);
        }

        ObjectAnimator bgTransition =
                ObjectAnimator.ofObject(mimicedBtn, "backgroundColor", new ArgbEvaluator(), getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.unity_video_button_disabled));
        bgTransition.setDuration(1024);
        bgTransition.start();
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
    }


    // Sends the pending balance plus this offer's price to the server; keeps it pending on failure,
    // and while another credit call is in flight
    public synchronized void creditUser(final int offerPrice) {
        if (!sCreditUserIsBusy) {
            debug.showLog("creditUser()", "creditCall available!");
            // Stored each time a request is actually sent.
            mQuickstartPreferences.saveBool("video_offer_completed_once", true);
            // Set before the request is queued and cleared in both callbacks, so calls that
            // overlap it take the else branch.
            sCreditUserIsBusy = true;
            showCreditingProgress();

            // Example: pending 2 and offerPrice 1 send 3 together with the current balance. On
            // success the balance becomes balance + 3 and pending drops by exactly 2.
            final int prevPendingBalance = mSharedPref.getPendingBalance();
            final int newPendingBalance = prevPendingBalance + offerPrice;
            sUserBalance = mQuickstartPreferences.getUserBalance();

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<MoviesResponse> call = apiService.videobal(sUserId, newPendingBalance, sUserBalance);
            call.enqueue(new Callback<MoviesResponse>() {
                @Override
                public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                    // A response without a body, such as an HTTP error, goes through onFailure,
                    // which clears the busy flag and adds offerPrice to pending.
                    if (response.body() == null) {
                        onFailure(call, new Throwable("HTTP " + response.code()));
                        return;
                    }
                    String success = response.body().getSuccess();
                    if (success.equalsIgnoreCase("1")) {

                        // Example: a balance of 10 and newPendingBalance of 3 store 13 locally and
                        // broadcast previous 10 and new 13.
                        int newBalance = sUserBalance + newPendingBalance;
                        mQuickstartPreferences.saveUserBalance(newBalance);
                        debug.showLog("onResponse()", "success 1");
                        Intent intent = new Intent();
                        intent.setAction(UPDATE_BALANCE_ON_UI_ACTION);
                        intent.putExtra(PREV_BALANCE, sUserBalance);
                        intent.putExtra(NEW_BALANCE, newBalance);
                        // The receiver registered in onResume hides the crediting dialog and
                        // refreshes the label.
                        sendBroadcast(intent);

                        // Subtracts only what was sent instead of zeroing, so an amount added by
                        // an overlapping call while this request was out stays pending.
                        mSharedPref.setPendingBalance(mSharedPref.getPendingBalance() - prevPendingBalance);
                    } else if (success.equalsIgnoreCase("2")) {

                        // Server code "2" keeps this offer's price pending for a later credit and
                        // hides the dialog.
                        mSharedPref.setPendingBalance(mSharedPref.getPendingBalance() + offerPrice);
                        Toast.makeText(getApplicationContext(), "Oops!! something went wrong\nDon't Worry your balance will be credit soon.", Toast.LENGTH_LONG).show();
                        hideCreditingProgress();
                    }
                    // Reached for every response with a body, whatever its code.
                    sCreditUserIsBusy = false;
                }

                @Override
                public void onFailure(Call<MoviesResponse> call, Throwable t) {
                    // Handles network errors and the body-less responses passed in above.
                    sCreditUserIsBusy = false;
                    mSharedPref.setPendingBalance(mSharedPref.getPendingBalance() + offerPrice);
                    debug.showLog("onFailure()", t.getLocalizedMessage());
                    Toast.makeText(getApplicationContext(), "Oops!! something went wrong\nDon't Worry your balance will be credit soon.", Toast.LENGTH_LONG).show();
                    hideCreditingProgress();
                }
            });
        } else {
            debug.showLog("creditUser()", "creditCall busy!");
            // The amount waits in the pending balance and goes out with a later creditUser call,
            // such as the one onCreate makes.
            mSharedPref.setPendingBalance(mSharedPref.getPendingBalance() + offerPrice);
        }
    }


    private void initLoadingAdProgress() {
        mLoadingProgress = new ProgressDialog(this);
        mLoadingProgress.setMessage(LOADING_AD);
        mLoadingProgress.setIndeterminate(false);
        mLoadingProgress.setCancelable(false);
    }

    /**
     * Starts the Unity availability polling (which may begin loading the interstitial), then shows
     * the dialog and a 30 second timer that checks isReady every second. The first ready tick
     * calls showAd, and at timeout the interstitial is tried unless Unity reports READY. Nothing
     * happens if the dialog is already showing or the window lacks focus.
     */
    private void showLoadingProgressForUnity() {
        if (mLoadingProgress != null && !mLoadingProgress.isShowing() && hasWindowFocus()) {
            debug.showLog("showLoadingProgressForUnity()", "ForUnity");

            HANDLER.post(mAdmobLoader);

            mLoadingProgress.show();
            // Cancels any earlier timer so one timer drives the dialog.
            if (mLoadingAdCDT != null) {
                mLoadingAdCDT.cancel();
            }
            mLoadingAdCDT = new CountDownTimer(LOADING_AD_TIMEOUT, ONE_SECOND) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Covers the second half of the 30 seconds; hideLoadingProgress restores the
                    // default text.
                    if (millisUntilFinished <= 15000) {
                        mLoadingProgress.setMessage(TAKING_LONGER_THAN_EXPECTED);
                    }
                    if (UnityAds.isReady()) {
                        // Cancelled before showAd so onFinish will not also try the interstitial.
                        mLoadingAdCDT.cancel();
                        hideLoadingProgress();
                        showAd();
                    }
                }

                @Override
                public void onFinish() {
                    hideLoadingProgress();

                    // If Unity became READY right at the timeout, nothing more is shown and the
                    // user taps again.
                    if (!UnityAds.getPlacementState().equals(UnityAds.PlacementState.READY)) {
                        showAdMobInterstitial();
                    }
                }
            }.start();
        }
    }

    /**
     * The interstitial counterpart: checks isLoaded every second for 30 seconds and, once it is
     * loaded, stamps the watch time and shows it. A timeout only logs.
     */
    private void showLoadingProgressForAdmob() {
        if (mLoadingProgress != null && !mLoadingProgress.isShowing() && hasWindowFocus()) {
            debug.showLog("showLoadingProgressForAdmob()", "ForAdmob");
            mLoadingProgress.show();
            if (mLoadingAdCDT != null) {
                mLoadingAdCDT.cancel();
            }
            mLoadingAdCDT = new CountDownTimer(LOADING_AD_TIMEOUT, ONE_SECOND) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished <= 15000) {
                        mLoadingProgress.setMessage(TAKING_LONGER_THAN_EXPECTED);
                    }
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mLoadingAdCDT.cancel();
                        hideLoadingProgress();

                        mSharedPref.setAdWatchedTime(sCurrentlyWatchingAd, System.currentTimeMillis());
                        mInterstitialAd.show();
                    }
                }

                @Override
                public void onFinish() {
                    hideLoadingProgress();
                    if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
                        debug.showLog("onFinishLoadingAdmob()", "AdNotAvailable!");
                    }
                }
            }.start();
        }
    }


    /**
     * Starts a load only when no interstitial is loaded yet. Closing the shown interstitial is
     * what credits the user.
     */
    private void loadAdmobAd() {
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.admob_test_device_id))
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    creditUser(PRICE_PER_AD);
                    adBtnAnim(sCurrentlyWatchingAd);
                    calculateUi();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });

        }
    }

    /**
     * Stamps the watch time before showing. Without a loaded ad it shows a toast and does not
     * wait.
     */
    private void showAdMobInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mSharedPref.setAdWatchedTime(sCurrentlyWatchingAd, System.currentTimeMillis());
            hideLoadingProgress();
            mInterstitialAd.show();
        } else {
            Toast.makeText(this, "Ad Not Available,\nTry Again Later!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also restores LOADING_AD so the next show starts with the normal text.
     */
    public void hideLoadingProgress() {
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
            mLoadingProgress.setMessage(LOADING_AD);
        }
    }

    /**
     * Example: 9,045,000 ms is 9045 s, giving seconds 45, minutes 150 % 60 = 30 and hours 2, so
     * "02:30:45". Hours wrap at 24, and a countdown to midnight stays under a day.
     */
    private String formatMillis(long millis) {
        String formatted;
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
        String _seconds = "" + seconds;
        String _minutes = "" + minutes;
        String _hours = "" + hours;
        if (seconds < 10) {
            _seconds = "0" + seconds;
        }
        if (minutes < 10) {
            _minutes = "0" + minutes;
        }
        if (hours < 10) {
            _hours = "0" + hours;
        }
        formatted = _hours + ":" + _minutes + ":" + _seconds;

        return formatted;
    }


    @Override
    protected void onPause() {
        if (mCountDownTimerForShowTimer != null) {
            mCountDownTimerForShowTimer.cancel();
            mCountDownTimerForShowTimer = null;
        }
        if (mLoadingAdCDT != null) {
            mLoadingAdCDT.cancel();
            mLoadingAdCDT = null;
        }
        hideCreditingProgress();
        hideLoadingProgress();

        HANDLER.removeCallbacks(mAdmobLoader);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TabActivity.sReturningFromURA = true;

        // The null check inside creates and registers the receiver only once per instance, even
        // though it is called on every resume.
        createBroadcastReceiver();
        calculateUi();

        // calculateUi only starts the countdown when all offers were watched today. Otherwise one
        // is started with no view, so only its midnight reset runs.
        if (mCountDownTimerForShowTimer == null) {
            showTimer(null);
        }
    }


    @Override
    protected void onDestroy() {
        // The receiver stays registered from the first resume until here, across pauses, so a
        // credit finishing while paused still updates the label.
        unregisterReceiver(updateBalanceOnUiReceiver);
        super.onDestroy();
    }

    private void createBroadcastReceiver() {
        if (updateBalanceOnUiReceiver == null) {

            updateBalanceOnUiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    debug.showLog("onReceive()", "updateUIbroadcastReceived");

                    // Only broadcasts that carry PREV_BALANCE animate and refresh.
                    if (intent.getExtras().containsKey(PREV_BALANCE)) {
                        startflyRupeeAnimation();
                        int prevBalance = intent.getIntExtra(PREV_BALANCE, 0);
                        int newBalance = intent.getIntExtra(NEW_BALANCE, 0);
                        updateBalanceOnUI(prevBalance, newBalance);
                    }
                }
            };
            registerReceiver(updateBalanceOnUiReceiver, new IntentFilter(UPDATE_BALANCE_ON_UI_ACTION));
        }

    }


    /**
     * The label reads the stored balance, which creditUser saved before broadcasting, not the
     * arguments.
     */
    private void updateBalanceOnUI(int prevBalance, int newBalance) {

        hideCreditingProgress();
        mTvTransactionsButton.setText("\u20b9 " + mQuickstartPreferences.getUserBalance());

    }

    /**
     * The View parameter matches the signature Android requires for layout onClick handlers; the
     * method performs normal back navigation.
     */
    public void backButton(View view) {
        super.onBackPressed();
    }
}
