/*
 * Runs the app's main screen. It shows a four-page ViewPager of static fragment instances with
 * custom tab buttons, and one shared action button whose label and click target follow the current
 * page. It also shows a balance that is animated from values cached in QuickstartPreferences, from
 * server replies or from broadcasts. onCreate schedules two repeating alarms once, loads or
 * fetches the balance, shows unread stored messages as dialogs, fetches referral stats and starts
 * a Service8 check that chains into Retention8. Receivers registered on the first onResume keep
 * the balance and unread count current while the activity lives, and a "daily_bonus" preference
 * flag drives the bonus flow through ViewDialog, claimDailyBonus and ViewDialog2.
 */
package rich.developerbox.richcash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Background.Retention8;
import rich.developerbox.richcash.Background.Retention8Responder;
import rich.developerbox.richcash.Background.Service8;
import rich.developerbox.richcash.Background.Service8Responder;
import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.fragments.FourFragment;
import rich.developerbox.richcash.fragments.OneFragment;
import rich.developerbox.richcash.fragments.ThreeFragment;
import rich.developerbox.richcash.fragments.TwoFragment;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.DebugRC;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.RichCashDialogs;
import rich.developerbox.richcash.support.alarms.AlarmReceiver8;
import rich.developerbox.richcash.support.alarms.AlarmReceiverMessageReader;

/**
 * Listens to its own pager so that the tab highlight and the action button follow swipes as well
 * as tab clicks. It answers Service8 and Retention8 so the two background checks run one after the
 * other.
 */
public class TabActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, Service8Responder, Retention8Responder {

    /**
     * Replaced by every call to notifications or notificationsLive with all rows currently stored
     * in db.
     */
    List<Contact> contacts;
    /**
     * Started when a message broadcast arrives and stopped in onPause, so the service runs only
     * while the activity is in the foreground.
     */
    Intent tabServiceIntent ;
    private static final String SEND = "SEND";
    private static final String REFER = "REFER";
    private static final String RECHARGE = "RECHARGE";
    private static final int NO_OF_TABS = 3;
    private static final String TAG = TabActivity.class.getSimpleName();
    public static final Handler HANDLER = new Handler();
    /**
     * Static so the fragments can reach it. actionButtonVisibilty rewrites its visibility, text
     * and listener on every page change and resume, and findViewsById points it at the newest
     * activity's button.
     */
    public static Button sBtAction;

    public static CountDownTimer sTimer;

    public static boolean sReturningFromURA = false;
    /**
     * These four instances live as long as the process. The pager adapter returns them, and
     * actionButtonVisibilty uses them as the action button's click listeners, so each must
     * implement View.OnClickListener.
     */
    public static OneFragment FRAGMENT_1 = new OneFragment();
    public static TwoFragment FRAGMENT_2 = new TwoFragment();
    public static ThreeFragment FRAGMENT_3 = new ThreeFragment();
    public static FourFragment FRAGMENT_4 = new FourFragment();
    public static int sInterstitalShowCountOnOfferDetail = 0;
    public static int sInterstitalNotShowCountOnOfferDetail = 0;
    private TextView mTvFlyingDiamond;

    private Animation mAnimeSlideUp;
    private Context mContext;
    /**
     * user_id is read from preferences in onCreate and sent by getbalance and fetchReferralStatus.
     * The two referral statics stay "0" until fetchReferralStatus gets a success reply.
     */
    public static String user_id, sReferralCount = "0", sReferralEarnings = "0";
    private QuickstartPreferences mQuickstartPreferences;
    public static final String REWARD_NOTIFICATION_ID = "Notification_ID";

    private ImageView mIvNotificationBtn;
    private TextView mTvTransactionsBtn;
    private TextView mTvOffersBtn;
    private TextView mTvReferralBtn;
    private TextView mTvRechargeBtn;
    private TextView mTvSupportBtn;

    private ViewPager mViewPager;
    private TextView mTvNotificationCount;
    private Dialog mDialog;
    /**
     * mBalance is the last balance parsed for display. mBalanceSaved is the "balancesaved" flag
     * read at onCreate, where 1 means a cached balance may be shown without a server call.
     */
    int mBalance = 0, mBalanceSaved;
    /**
     * Package versionCode, sent with get_balance. It stays 0 if the package lookup in onCreate
     * throws.
     */
    int version;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The four tab buttons, filled by initMembers. tabButtonVisibility compares them by identity
     * to highlight one and reset the others.
     */
    private List<TextView> mTabs;

    private TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Page indices shared by the adapter, the tab click handler, tabButtonVisibility(int) and
     * actionButtonVisibilty. Changing one means changing all four switch statements.
     */
    public static final int OFFERS_PAGE_NO = 0;
    public static final int REFERRAL_PAGE_NO = 1;
    public static final int RECHARGE_PAGE_NO = 2;
    public static final int SUPPORT_PAGE_NO = 3;

    /**
     * Set by a fragment through the setter and called by showbalance after a broadcast balance
     * update. When it is null, nothing is refreshed.
     */
    private FragmentRefreshListener fragmentRefreshListener;

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * Unread message count written by loadNotificationCount and shown by updateNotificationCount.
     * Callers must run the two in that order.
     */
    private int counter = 0;
    /**
     * Keeps onResume from registering the three receivers a second time when the activity resumes
     * again.
     */
    private boolean mReceiversRegistered = false;
    AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    /**
     * Built at field initialisation with this activity as its context and used by notifications
     * and notificationsLive. loadNotificationCount opens its own handler instead.
     */
    DatabaseHandler db = new DatabaseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // null: the pager must show the static FRAGMENT_* instances, not fragments restored from the
        // saved state, which the action button and the other screens would not reach.
        super.onCreate(null);
        setContentView(R.layout.activity_tab);
        mContext = this;

        // If the lookup fails, the stack trace is printed and version stays 0, which get_balance
        // then receives.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mQuickstartPreferences = new QuickstartPreferences(this);
        int alarmsStarted = mQuickstartPreferences.getInt("onlyforstartalarm", 0);

        if(alarmsStarted==0) {
            Intent myIntent = new Intent(getApplicationContext(), AlarmReceiver8.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 7815495, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The first fire is 300000 ms (5 minutes) from now, and it repeats roughly every 5
            // minutes. Because the alarm is inexact, the system may shift or batch the deliveries.
            // The reader alarm below repeats about once a day.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000, 300000, pendingIntent);

            Intent readerIntent = new Intent(getApplicationContext(), AlarmReceiverMessageReader.class);
            PendingIntent readerPendingIntent = PendingIntent.getBroadcast(this, 7815496, readerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, readerPendingIntent);
        }
        mQuickstartPreferences.saveInt("onlyforstartalarm", 1);

        tabServiceIntent = new Intent(this, TabService.class);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        //Init
        findViewsById();
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With four pages, a limit of 3 keeps every page alive at once, so swiping between the
        // first and last page never destroys a fragment's view.
        mViewPager.setOffscreenPageLimit(3);
        // This must follow findViewsById. Otherwise mTabs would capture null references.
        initMembers();
        mDialog = new Dialog(this);
        notifications();
        user_id = mQuickstartPreferences.getString("user_id");
        mBalanceSaved = mQuickstartPreferences.getInt("balancesaved",0);
        if(mBalanceSaved==1) {
            mBalance = mQuickstartPreferences.getInt("userbalance", 10);
            animateTextView(0, mBalance, mTvTransactionsBtn);
        }else{
            getbalance();
        }
        mQuickstartPreferences.saveInt("balancesaved",1);

        // Marked online here, and marked offline again in onStop and onDestroy.
        mQuickstartPreferences.saveInt("status_online",1);

        //Getting First reflink
        fetchReferralStatus();

        //Listeners
        setListners();

        //Pendingoffers
        pendingoffers();

        OldDiamondsSettlement.getInstance().oldDiamondSetup(this);

    }

    /**
     * Service8 gets this activity as its responder. Its completion callback, onOffersChecked,
     * starts Retention8.
     */
    private void pendingoffers() {
        new Service8(this,this).execute();
    }

    /**
     * The string argument is ignored. Only the fact that Service8 finished matters here, because
     * it triggers the retention check.
     */
    @Override
    public void onOffersChecked(String done) {
        DebugRC.showLog(TAG,"response","1");
        new Retention8(this, this).execute();
    }

    @Override
    public void onRetentionChecked(String done) {
        DebugRC.showLog(TAG,"response","2");
    }

    /**
     * Expects ViewDialog to have shown the progress dialog first, since the success, "2" and
     * failure paths all dismiss it. On success "1", the shown balance counts from the cached value
     * to the server's value. For example, cached 40 and server "45" count 40 to 45, and 45 is
     * stored.
     */
    public void claimDailyBonus(String userid,String bal) {
        final int realbal = mQuickstartPreferences.getInt("userbalance",10);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<MoviesResponse> call = apiService.daily_bonus(userid,bal,realbal);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                // A reply without a body is routed through onFailure, so the user sees the same
                // toast and the progress dialog is still dismissed.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();

                if (success.equalsIgnoreCase("1")) {
                    progress.dismiss();

                    //set balance
                    String finalbal = response.body().getBalance();
                    // The server balance must be a decimal integer string, because
                    // Integer.parseInt throws on anything else.
                    animateTextView(realbal,Integer.parseInt(finalbal), mTvTransactionsBtn);
                    mQuickstartPreferences.saveInt("userbalance",Integer.parseInt(finalbal));
                    startanimation();

                } else if (success.equalsIgnoreCase("2")) {
                                Toast.makeText(getApplicationContext(), "Oops! Something went wrong. We're checking.", Toast.LENGTH_LONG).show();
                                progress.dismiss();

                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Oops! Something went wrong. We're checking.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Two things run at once here. A 2000 ms delayed post shows the ViewDialog2 confirmation,
     * while the flying-diamond view slides up. When the slide ends, the view is hidden and the
     * balance text pulses.
     */
    private void startanimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewDialog2 alert = new ViewDialog2();
                alert.showDialog2(TabActivity.this);
            }
        },2000);

        //Animate Balance
        final AnimatorSet animatorSet;
        animatorSet = new AnimatorSet();
        // Each axis scales from 1.0 to 1.5 and back to 1.0 within 350 ms. The bounce interpolator
        // makes the return settle with small rebounds.
        ObjectAnimator xDiamond = ObjectAnimator.ofFloat(mTvTransactionsBtn, View.SCALE_X, 1.0f, 1.5f, 1.0f);
        ObjectAnimator yDiamond = ObjectAnimator.ofFloat(mTvTransactionsBtn, View.SCALE_Y, 1.0f, 1.5f, 1.0f);
        animatorSet.playTogether(xDiamond, yDiamond);
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.setDuration(350);
        mAnimeSlideUp = AnimationUtils.loadAnimation(TabActivity.this, R.anim.slid_up);
        mTvFlyingDiamond.setVisibility(View.VISIBLE);
        mTvFlyingDiamond.startAnimation(mAnimeSlideUp);

        // Setting the listener after startAnimation still catches the end, because the animation
        // only advances on later frames.
        mAnimeSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTvFlyingDiamond.setVisibility(View.GONE);
                animatorSet.start();
                mAnimeSlideUp.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * This is the set that tabButtonVisibility(TextView) walks. A button missing from it would
     * never get its background reset.
     */
    private void initMembers() {
        mTabs = new ArrayList<>();
        mTabs.add(mTvOffersBtn);
        mTabs.add(mTvReferralBtn);
        mTabs.add(mTvRechargeBtn);
        mTabs.add(mTvSupportBtn);
    }

    /**
     * Every click goes to onClick, which picks the action by view id. Page changes go to
     * onPageSelected.
     */
    private void setListners() {
        mIvNotificationBtn.setOnClickListener(this);
        mTvTransactionsBtn.setOnClickListener(this);
        mTvOffersBtn.setOnClickListener(this);
        mTvReferralBtn.setOnClickListener(this);
        mTvRechargeBtn.setOnClickListener(this);
        mTvSupportBtn.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);

    }

    /**
     * sBtAction is static, so each new activity instance repoints it at its own button here.
     */
    private void findViewsById() {
        mViewPager = (ViewPager) findViewById(R.id.container);
        mIvNotificationBtn = (ImageView) findViewById(R.id.iv_notification_icon_btn);
        mTvNotificationCount = (TextView) findViewById(R.id.tv_notification_count);
        mTvTransactionsBtn = (TextView) findViewById(R.id.tv_transactions_btn);
        mTvOffersBtn = (TextView) findViewById(R.id.tv_offers_btn);
        mTvReferralBtn = (TextView) findViewById(R.id.tv_referral_btn);
        mTvRechargeBtn = (TextView) findViewById(R.id.tv_recharge_btn);
        mTvSupportBtn = (TextView) findViewById(R.id.tv_support_btn);
        sBtAction = (Button) findViewById(R.id.bt_action_main_activity);

        mTvFlyingDiamond = (TextView) findViewById(R.id.tv_flying_diamond);
    }

    @Override
    public void onClick(View v) {

        // Runs before every click, including the notification and balance buttons that open other
        // activities.
        ThreeFragment.keyboardVisibility(this);
        switch (v.getId()) {

            case R.id.iv_notification_icon_btn:
                startActivity(new Intent(TabActivity.this, NotificationActivity.class));
                break;

            case R.id.tv_transactions_btn:
                startActivity(new Intent(TabActivity.this, TransactionsActivity.class));
                break;

            case R.id.tv_offers_btn:
                // Highlights the tab at once instead of waiting for the smooth scroll.
                // onPageSelected later re-applies the highlight and sets up the action button.
                tabButtonVisibility(mTvOffersBtn);
                mViewPager.setCurrentItem(OFFERS_PAGE_NO, true);
                break;

            case R.id.tv_referral_btn:
                tabButtonVisibility(mTvReferralBtn);
                mViewPager.setCurrentItem(REFERRAL_PAGE_NO, true);
                break;

            case R.id.tv_recharge_btn:
                tabButtonVisibility(mTvRechargeBtn);
                mViewPager.setCurrentItem(RECHARGE_PAGE_NO, true);
                break;

            case R.id.tv_support_btn:
                tabButtonVisibility(mTvSupportBtn);
                mViewPager.setCurrentItem(SUPPORT_PAGE_NO, true);
                break;

            default:
                break;
        }
    }

    /**
     * Only the clicked button gets the tab_button background, and every other button gets
     * blank_button. Both branches set white text, so only the background marks the selection. An
     * argument not found in mTabs leaves all four blank.
     */
    private void tabButtonVisibility(TextView tabClicked) {

        for (int i = 0; i < mTabs.size(); i++) {

            if (mTabs.get(i) == tabClicked) {
                mTabs.get(i).setBackgroundResource(R.drawable.tab_button);
                mTabs.get(i).setTextColor(getResources().getColor(R.color.white));
            } else {
                mTabs.get(i).setBackgroundResource(R.drawable.blank_button);
                mTabs.get(i).setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Maps a page index to its tab button. An index outside 0 to 3 leaves the tabs as they are.
     */
    private void tabButtonVisibility(int tabPosition) {
        switch (tabPosition) {
            case OFFERS_PAGE_NO:
                tabButtonVisibility(mTvOffersBtn);
                break;
            case REFERRAL_PAGE_NO:
                tabButtonVisibility(mTvReferralBtn);
                break;
            case RECHARGE_PAGE_NO:
                tabButtonVisibility(mTvRechargeBtn);
                break;
            case SUPPORT_PAGE_NO:
                tabButtonVisibility(mTvSupportBtn);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    /**
     * Clears the keyboard first, then syncs the tab highlight and the action button with the new
     * page.
     */
    @Override
    public void onPageSelected(int position) { ThreeFragment.keyboardVisibility(this);
        tabButtonVisibility(position);
        actionButtonVisibilty(position);
    }

    /**
     * On the offers page, the button is hidden and its listener removed. On the other pages it is
     * shown, labelled, and its clicks go to that page's static fragment. An unknown index keeps
     * the previous state.
     */
    private void actionButtonVisibilty(int position) {

        switch (position) {

            case OFFERS_PAGE_NO:
                sBtAction.setVisibility(View.GONE);
                sBtAction.setOnClickListener(null);
                break;

            case REFERRAL_PAGE_NO:
                sBtAction.setVisibility(View.VISIBLE);
                sBtAction.setText(REFER);
                sBtAction.setOnClickListener(FRAGMENT_2);
                break;

            case RECHARGE_PAGE_NO:
                sBtAction.setVisibility(View.VISIBLE);
                sBtAction.setText(RECHARGE);
                sBtAction.setOnClickListener(FRAGMENT_3);
                break;

            case SUPPORT_PAGE_NO:
                sBtAction.setVisibility(View.VISIBLE);
                sBtAction.setText(SEND);
                sBtAction.setOnClickListener(FRAGMENT_4);
                break;

            default:
                break;

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    /**
     * A positive count shows the badge with the number. Zero or a negative count hides the badge
     * with INVISIBLE, which keeps its layout space, and restores the plain icon.
     */
    public void updateNotificationCount(int count){

        if(count > 0){
            mTvNotificationCount.setVisibility(View.VISIBLE);
            mTvNotificationCount.setText("" + count);
            mTvNotificationCount.setBackgroundResource(R.drawable.notification_badge);
            mIvNotificationBtn.setBackgroundResource(R.drawable.notification);
        }
        else{
            mTvNotificationCount.setVisibility(View.INVISIBLE);
            mIvNotificationBtn.setBackgroundResource(R.drawable.notification_icon);

        }
    }

    /**
     * Sends user_id, "1" and the app version. A "1" reply goes to showcount, and a "2" reply, no
     * body or a network failure each show a toast.
     */
    public void getbalance() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        final Call<MoviesResponse> call = apiService.get_balance(user_id, "1",version);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();
                String balance = response.body().getBalance();
                String id = response.body().getId();
                String ref_id = response.body().getRefid();
                if (success.equalsIgnoreCase("1")) {
                    showcount(balance,id,ref_id);
                } else if (success.equalsIgnoreCase("2")) {
                    Toast.makeText(getApplicationContext(), "Oops, Something Went Wrong", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Oops, Something Went Wrong", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Caches the balance, id and ref_id, then counts the display up from 0. The count string must
     * parse as an int.
     */
    public void showcount(String count,String id, String ref_id) {
        mBalance = Integer.parseInt(count);
        mQuickstartPreferences.saveInt("userbalance",mBalance);
        mQuickstartPreferences.saveString("id",id);
        mQuickstartPreferences.saveString("ref_id",ref_id);
        animateTextView(0,mBalance, mTvTransactionsBtn);
    }

    /**
     * Only fills counter. The badge changes when the caller passes counter to
     * updateNotificationCount.
     */
    private void loadNotificationCount() {

        DatabaseHandler db = new DatabaseHandler(this);
        int contactsCount = db.getUnreadCount();
        counter = contactsCount;

    }

    /**
     * Renders a detached counter layout into a Drawable. A count of 0 hides the counter panel, and
     * any other count is written as "₹ " plus the number.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.counter_menuitem_layout, null);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            Button textView = (Button) view.findViewById(R.id.notif_count);
            textView.setText("₹ " + count);
        }

        // A detached view has no parent to size it, so it is measured unconstrained and laid out
        // at its natural size before the drawing cache can hold anything.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cached bitmap is copied, because disabling the cache on the next line releases the
        // original.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Same rendering as buildCounterDrawable, but with a different layout, the given background
     * resource and the bare number with no currency sign.
     */
    private Drawable buildCounterDrawable2(int count, int backgroundImageId) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.counter_menuitem_layout2, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * getItem hands back the shared static fragments. FragmentPagerAdapter calls it only for a
     * position whose fragment is not already in the FragmentManager. Positions outside 0 to 3 fall
     * back to FRAGMENT_1, and getCount fixes the pager at 4 pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case OFFERS_PAGE_NO:
                    return FRAGMENT_1;
                case REFERRAL_PAGE_NO:
                    return FRAGMENT_2;
                case RECHARGE_PAGE_NO:
                    return FRAGMENT_3;
                case SUPPORT_PAGE_NO:
                    return FRAGMENT_4;
                default:
                    return FRAGMENT_1;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    @Override
    protected void onDestroy() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as when the activity never resumed. The catch logs the error, and any calls
        // after the throwing one are skipped.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            unregisterReceiver(broadcastReceiver2);
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Err", "> " + e.getMessage());
        }
        mQuickstartPreferences.saveInt("status_online",0);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Resets "offerdb" and clears "balancesaved", so the next onCreate fetches the balance
        // from the server instead of the cache.
        mQuickstartPreferences.saveString("offerdb","default");
        mQuickstartPreferences.saveInt("balancesaved",0);
        mQuickstartPreferences.saveInt("status_online",0);
        super.onStop();
    }

    /**
     * Each stored row with status "0" is written back as read before its dialog is shown, so one
     * unread row gives exactly one dialog. Several unread rows open several dialogs at once.
     */
    public void notifications(){

        contacts = db.getAllContacts();

        for (int li=0 ; li < contacts.size() ; li++) {
            final Contact contact = contacts.get(li);

            if (contact.getStatus().equalsIgnoreCase("0")) {

                db.updateContact(new Contact(contact.getID(), "1", "0"));

                final RichCashDialogs richCashDialogs = new RichCashDialogs(this);
                richCashDialogs.standard("Message", contact.getMessage(), "OK", false);

            }
        }

    }

    /**
     * Same pass over the stored rows as notifications. It is called by the message receiver's
     * timer while the activity is running.
     */
    public void notificationsLive(){

        contacts = db.getAllContacts();

        for (int li=0 ; li < contacts.size() ; li++) {
            final Contact contact = contacts.get(li);

            if (contact.getStatus().equalsIgnoreCase("0")) {

               db.updateContact(new Contact(contact.getID(), "1", "0"));

                final RichCashDialogs richCashDialogs = new RichCashDialogs(this);
                richCashDialogs.standard("Message", contact.getMessage(), "OK", false);

            }
        }

    }

    private Void showNotify(int schGetId) {
        return null;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registered once, on the first resume; onDestroy unregisters them. Only this app (or one
        // signed like it) may send the two broadcasts that carry balances.
        if (!mReceiversRegistered) {
            // Each receiver's callback only parses the intent and updates the balance views. See
            // updateUI2 and updateUI.
            registerReceiver(broadcastReceiver2, new IntentFilter("com.wallnutstudios.freeatm.Deduct"), Manifest.permission.BALANCE_BROADCAST, null);
            registerReceiver(broadcastReceiver, new IntentFilter("com.wallnutstudios.freeatm.displayevent"), Manifest.permission.BALANCE_BROADCAST, null);
            // This receiver has no permission argument, so any app can deliver it. It only starts
            // TabService and rereads the stored messages.
            registerReceiver(mHandleMessageReceiver, new IntentFilter("com.rawman.notification"));
            mReceiversRegistered = true;
        }

        // Re-applied on every resume, because onPageSelected does not fire for the page the pager
        // starts on. The action button would otherwise stay unconfigured.
        tabButtonVisibility(mViewPager.getCurrentItem());
        actionButtonVisibilty(mViewPager.getCurrentItem());

        if (mViewPager == null) {
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }

        // The unread count is reread from the database on each resume, so messages read in other
        // screens update the badge.
        loadNotificationCount();

        updateNotificationCount(counter);

        // The flag is cleared before the dialog opens, so one setting of "daily_bonus" shows the
        // bonus dialog only once.
        if (mQuickstartPreferences.getInt("daily_bonus", 0) == 1) {
            mQuickstartPreferences.saveInt("daily_bonus", 0);
            new ViewDialog().showDialog(this);
        }
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }
    @Override
    public void onPause() {
        // Stops the service that mHandleMessageReceiver may have started.
        stopService(tabServiceIntent);
        super.onPause();
    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts TabService, then waits 1200 ms before notificationsLive reads the database.
            // The 100 ms ticks do nothing.
            startService(tabServiceIntent);
            new CountDownTimer(1200, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    notificationsLive();
                }
            }.start();
        }
    };

    /**
     * Missing int extras read as 0. The remaining balance becomes the cached balance. For example,
     * balance 50 and ded 30 count the display down from 50 to 30 and store 30.
     */
    private void updateUI2(Intent intent) {
        int previousBalance = intent.getExtras().getInt("balance");
        int remainingBalance = intent.getExtras().getInt("ded");
        mQuickstartPreferences.saveInt("userbalance",remainingBalance);
        animateTextView(previousBalance, remainingBalance, mTvTransactionsBtn);
    }


    private BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI2(intent);
        }
    };

    /**
     * Counts from initialValue to finalValue over 1500 ms. Each frame writes the rupee sign, two
     * spaces and the current int, so 0 to 120 shows rising whole numbers ending at 120.
     * showbalance writes the value with one space instead.
     */
    public void animateTextView(int initialValue, int finalValue, final TextView textview){
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                textview.setText("₹  "+valueAnimator.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    private void updateUI(Intent intent) {
        // The balance arrives in the "mNotifCount" extra. The local user_id hides the static
        // field, which this method leaves unchanged.
        String balance = intent.getStringExtra("mNotifCount");
        String user_id = intent.getStringExtra("user_id");
        String ref_id = intent.getStringExtra("ref_id");

        showbalance(balance,user_id,ref_id);

        loadNotificationCount();

        updateNotificationCount(counter);

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Sets the balance text directly with no animation, refetches referral stats and asks the
     * registered fragment, if any, to refresh. The count must parse as an int.
     */
    public void showbalance(String count,String id,String ref_id) {
        invalidateOptionsMenu();

        mBalance = Integer.parseInt(count);
        mQuickstartPreferences.saveInt("userbalance",mBalance);
        mQuickstartPreferences.saveString("id",id);
        mQuickstartPreferences.saveString("ref_id",ref_id);
        mTvTransactionsBtn.setText("₹ " + mBalance);

        fetchReferralStatus();

        if (getFragmentRefreshListener()!=null){
            getFragmentRefreshListener().onRefresh();
        }
    }

    boolean doubleBackToExitPressedOnce = false;
    private boolean dialogVisible = false;

    @Override
    public void onBackPressed() {
        // This pops the platform FragmentManager's back stack, not the support manager that holds
        // the pager's fragments.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        else {
            // The first press shows the toast and arms the flag, and a posted runnable disarms it
            // after 2000 ms. A second press inside that window reaches super.onBackPressed.
            if (!doubleBackToExitPressedOnce) {
                this.doubleBackToExitPressedOnce = true;
                int backButtonCount = 0;

                if (backButtonCount >= 1) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
                    backButtonCount++;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
                return;
            }
        }
    }

    /**
     * Implemented by a fragment that needs to reload after the balance changes through the display
     * broadcast.
     */
    public interface FragmentRefreshListener{
        void onRefresh();
    }

    /**
     * A "1" reply stores the install count and tmoney into the static referral fields. Any other
     * code, no body or a failure keeps their previous values, which start at "0".
     */
    public void fetchReferralStatus() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<MoviesResponse> call = apiService.referral_status(user_id);
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();
                String click = response.body().getClick();
                String install = response.body().getInstall();
                String minstall = response.body().getMinstall();
                String moffer = response.body().getMoffer();
                String tmoney = response.body().getTmoney();

                if (success.equalsIgnoreCase("1")) {
                    sReferralCount = install;
                    sReferralEarnings = tmoney;
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the non-cancelable bonus offer. OK dismisses it, assigns and shows the progress
     * dialog, and only then calls claimDailyBonus, whose callbacks dismiss that same progress
     * field.
     */
    public class ViewDialog {

        @SuppressLint("NewApi")
        public void showDialog(Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.daily_dialog);

            Button okButton = (Button) dialog.findViewById(R.id.btOk);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();

                    progress = new ProgressDialog(TabActivity.this);
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setCancelable(false);
                    progress.setTitle("Please wait...");
                    progress.setMessage("Updating Balance");
                    progress.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.parseColor("#ffffff")));
                    progress.setIndeterminate(false);
                    progress.show();

                    // Falls back to "anything" when no user id is stored, and "2" is the bal value
                    // sent with the claim.
                    String user_id = mQuickstartPreferences.getString("user_id","anything");
                    claimDailyBonus(user_id,"2");

                }
            });

            dialog.show();

        }
    }

    /**
     * The non-cancelable confirmation shown by startanimation after a successful claim. OK only
     * dismisses it.
     */
    public class ViewDialog2 {

        @SuppressLint("NewApi")
        public void showDialog2(Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.daily_dialog_confirmed);

            Button okButton = (Button) dialog.findViewById(R.id.btOk);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared between the ViewDialog click and the claimDailyBonus callbacks. It is null until OK
     * is first clicked, which is why the claim is only started from that click.
     */
    ProgressDialog progress;

}
