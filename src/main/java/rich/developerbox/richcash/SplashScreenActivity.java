/*
 * Shows a splash screen that slides the logo into place, then asks the server whether this app
 * version may run and sends the user onward. onCreate reads the version code and takes one
 * connectivity sample. The first window focus measures the views and starts the logo slide, and
 * the end of the slide triggers the server check. The reply's success code picks the next step:
 * open the main or login screen, show a server-offline dialog, or offer an update. No connectivity
 * or a failed call shows a retry dialog; retry waits five seconds, re-sampling connectivity, and
 * then repeats the server check.
 */
package rich.developerbox.richcash;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.ConnectionDetector;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.RichCashDialogs;

public class SplashScreenActivity extends AppCompatActivity {
    private static final long LOGO_ANIM_DURATION = 500,
            LOADING_ALPHA_ANIM_DURATION = 500;
    private static final int ALARM_ID = 180000,
            PENDING_INTENT_REQUEST_CODE = 7895;

    /**
     * The retry countdown lasts 5000 ms and ticks about every 1000 ms, so connectivity is
     * re-sampled several times before the final check.
     */
    private static final long RETRY_INTERNET_TIME = 5000,
            RETRY_COUNTER_INTERVAL = 1000;

    /**
     * Static, so it keeps the last time text the server sent; serverOffline appends it to the
     * offline message.
     */
    private static String mTime;

    private QuickstartPreferences mQuickstartPreferences;
    private RichCashDialogs mRichCashDialogs;
    private Context mContext;
    /**
     * Static flag that initMembers resets to false, so the logo slide runs once per onCreate even
     * though window focus can change many times.
     */
    private static boolean sAnimPlayed = false;

    private Rect mLogoBounds,
            mLogoDestinationBounds;
    private ImageView mIvLogo,
            mIvLoadingAnim;
    private View mVLogoDestination;
    private AnimationDrawable mLoadingAnimDrawable;

    private boolean mInternetAvailable;
    private ConnectionDetector mConnectionDetector;

    /**
     * App version code sent with the server check; it stays 0 if the package lookup fails.
     */
    int version = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_activity);

        initServices();

        initMembers();
        findViewsById();
        setAdapters();
        setListners();
    }

    private void initServices() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
            version = pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Waits for the first window focus because by then the views are laid out, so
     * getGlobalVisibleRect reports their real on-screen positions.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!sAnimPlayed) {
            sAnimPlayed = true;

            setRectBounds();
            startAnimation();
        }
    }

    private void initMembers() {
        mContext = this;
        mQuickstartPreferences = new QuickstartPreferences(mContext);
        mRichCashDialogs = new RichCashDialogs(mContext);
        sAnimPlayed = false;
        mInternetAvailable = false;
        mConnectionDetector = new ConnectionDetector(mContext);

        mLogoBounds = new Rect();
        mLogoDestinationBounds = new Rect();

        // Connectivity is sampled once here. checkServerStatus reads this cached result, and only
        // retry refreshes it later.
        checkInternet();

    }

    private void findViewsById() {
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mIvLoadingAnim = (ImageView) findViewById(R.id.iv_loading_anim);
        mVLogoDestination = findViewById(R.id.v_logo_destination);

        // The loading ImageView's background must be an AnimationDrawable frame animation, or this
        // cast throws.
        mLoadingAnimDrawable = (AnimationDrawable) mIvLoadingAnim.getBackground();
    }

    private void setAdapters() {
    }

    private void setListners() {
    }

    /**
     * Fills both Rects in screen coordinates; startAnimation reads them, so this must run first.
     */
    private void setRectBounds() {
        mIvLogo.getGlobalVisibleRect(mLogoBounds);
        mVLogoDestination.getGlobalVisibleRect(mLogoDestinationBounds);
    }

    private void startAnimation() {
        // The slide starts at the logo's current center X and ends at the destination's center X
        // plus half the logo width, and both are used as TRANSLATION_X values. Example: logo
        // center 540, destination center 200, logo width 101 gives an end of 200 + 101/2 = 250,
        // because the width is halved with integer division.
        float startPos = mLogoBounds.exactCenterX(),
                destinationPos = mLogoDestinationBounds.exactCenterX() + mIvLogo.getWidth() / 2;

        ObjectAnimator animateLogo = ObjectAnimator.ofFloat(mIvLogo, View.TRANSLATION_X, startPos, destinationPos);
        animateLogo.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Fades the logo in over 250 ms while it slides.
                mIvLogo.animate().alpha(1f).setDuration(250).start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The loading animation starts when the slide ends, and the server check follows
                // at once; checkServerStatus begins by stopping that loading animation again.
                startLoadingAnimation();

                checkServerStatus();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animateLogo.setDuration(LOGO_ANIM_DURATION).start();
    }

    private void startLoadingAnimation() {
        mIvLoadingAnim.animate().alpha(1f).setDuration(LOADING_ALPHA_ANIM_DURATION).start();

        mLoadingAnimDrawable.start();
    }

    private void stopLoadingAnimation() {
        mLoadingAnimDrawable.stop();

        mIvLoadingAnim.animate().alpha(0f).setDuration(LOADING_ALPHA_ANIM_DURATION).start();
    }

    /**
     * Refreshes the cached mInternetAvailable flag and returns it; the callers here ignore the
     * return value.
     */
    private boolean checkInternet() {
        mInternetAvailable = mConnectionDetector.isConnectingToInternet();

        return mInternetAvailable;
    }

    private void checkServerStatus() {
        stopLoadingAnimation();

        // Uses the cached flag, so a connection lost after the last checkInternet call only shows
        // up as a failed request.
        if (mInternetAvailable) {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<MoviesResponse> call = apiInterface.check_server(version);
            call.enqueue(new Callback<MoviesResponse>() {
                @Override
                public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                    // A null body, such as one from an HTTP error status, goes through onFailure
                    // so it gets the same network-issue dialog.
                    if (response.body() == null) {
                        onFailure(call, new Throwable("HTTP " + response.code()));
                        return;
                    }

                    String success = response.body().getSuccess();
                    mTime = response.body().getTimes();

                    // Success codes: 1 continues into the app, 2 reports the server offline and 0
                    // asks for an update. Any other value leaves the splash screen with no dialog
                    // and no way forward.
                    if (success.equalsIgnoreCase("1")) {
                        startEngine();
                    } else if (success.equalsIgnoreCase("2")) {
                        serverOffline();
                    } else if (success.equalsIgnoreCase("0")) {
                        updateapk();
                    }
                }

                @Override
                public void onFailure(Call<MoviesResponse> call, Throwable t) {
                    networkIssue();
                }
            });
        } else {
            networkIssue();
        }
    }

    /**
     * Tries the store app's market URI first and falls back to the web page when no activity
     * handles it. Choosing No continues into the app anyway.
     */
    private void updateapk() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreenActivity.this);
        alertDialogBuilder.setTitle("Update RichCash");

        alertDialogBuilder.setMessage("Please update the app to get the latest content.");
        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=rich.developerbox.richcash")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=rich.developerbox.richcash")));
                }
            }
        });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                startEngine();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A stored doneregistration of 1 opens TabActivity and anything else opens LoginActivity.
     * finish removes the splash screen so Back does not return to it.
     */
    private void startEngine() {
        if (mQuickstartPreferences.getInt("doneregistration") == 1) {
            startActivity(new Intent(mContext, TabActivity.class));
        } else {
            startActivity(new Intent(mContext, LoginActivity.class));
        }
        finish();
    }

    /**
     * Empty title, with the server time text appended to the message; the non-cancelable dialog's
     * retry button runs retry through the Callable.
     */
    private void serverOffline() {
        mRichCashDialogs.standardWithListnerMethod("",
                getString(R.string.servers_offline_message) + mTime,
                getString(R.string.retry),false,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        return retry();
                    }
                });
    }

    /**
     * Shown for no connectivity, a null body or any failed call; its retry button runs the same
     * retry as the offline dialog.
     */
    private void networkIssue() {
        mRichCashDialogs.standardWithListnerMethod(getString(R.string.no_internet),
                getString(R.string.internet_request_message),
                getString(R.string.retry),false,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        return retry();
                    }
                });

    }

    /**
     * Returns null only to satisfy Callable<Void>. It restarts the loading animation, re-samples
     * connectivity on each tick and once more at the end, and then repeats checkServerStatus,
     * which stops the loading animation.
     */
    private Void retry() {
        startLoadingAnimation();

        CountDownTimer countDownTimer = new CountDownTimer(RETRY_INTERNET_TIME, RETRY_COUNTER_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                checkInternet();
            }

            @Override
            public void onFinish() {
                checkInternet();

                checkServerStatus();
            }
        };
        countDownTimer.start();

        return null;
    }
}
