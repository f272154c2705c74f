/*
 * Drives the login and registration screen. onCreate stores device and SIM details in static
 * strings, reads the Android ID, builds the credentials task and dialogs, then binds views and
 * listeners, in that order. One action button serves both modes. The mExistingUser flag, flipped
 * with a fade animation by existingUser(), decides whether actionBtn() validates the fields and
 * then calls attemptLogin or attemptRegister on UserCredentialsTask. Registration finishes through
 * a local "registrationComplete" broadcast, which is heard only between onResume and onPause. It
 * writes starting balances to preferences and shows a dialog leading to TabActivity. When no
 * fragment is stacked, Back must be pressed twice within two seconds to leave.
 */
package rich.developerbox.richcash;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.RichCashDialogs;
import rich.developerbox.richcash.support.UserCredentialsTask;

/**
 * A login screen that offers login or registration via mobile number/password.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    // Animation
    private static final long ANIM_DURATION = 100;
    // Alarm
    private static final int ALARM_ID = 60000;
    // Alarm Pending Intent Request Code
    private static final int PENDING_INTENT_REQUEST_CODE = 7895;
    /**
     * Public and static, so they keep the strings last built by getdevicedetail() for the life of
     * the process. Each string is a run of "key : value" pairs joined by "===".
     */
    public static String devicedetails, simdetails;
    QuickstartPreferences quickstartPreferences;
    Button mBtActionButton, mBtOneTouchBtn;

    /**
     * Static copies of the Android ID and of the fields read at the last submit.
     * authenticateFields() refreshes the number and password before actionBtn() passes them to the
     * task.
     */
    private static String sDeviceId, sMobileNo, sPassword;


    // Control Buttons
    private TextView mTvTitle, mTvForgotPasswordBtn, mTvExistingUserBtn;
    private Context mContext;
    // UI references.
    private EditText mEtMobileNo, mEtPassword;
    private RichCashDialogs mRichCashDialogs;
    /**
     * The receiver reads this task's mRegisterProgressDialog, so the task must exist before the
     * receiver is registered. It does, because onCreate builds it before onResume runs.
     */
    private UserCredentialsTask mUserCredentialsTask;

    // Flags
    private boolean mExistingUser;


    /**
     * Handles the local "registrationComplete" broadcast and expects a "refer" extra. "cored"
     * takes the no-referral branch; any other value takes the referral branch. The same variable
     * is then reused to hold the dialog message.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Dismissing the progress dialog if the app is still active.
            if (mUserCredentialsTask.mRegisterProgressDialog.isShowing())
                mUserCredentialsTask.mRegisterProgressDialog.dismiss();

            // Starting the tab activity from the beginning.
            Intent redirect = new Intent(mContext, TabActivity.class);

            // Registering user as a core user.
            String refer = intent.getStringExtra("refer");
            // Both flags are set to 1 before the branch, so they are stored for either kind of
            // registration.
            quickstartPreferences.saveInt("forserviceret", 1);
            quickstartPreferences.saveInt("doneregistration", 1);
            int min = 10;
            // Example: refer "cored" stores userbalance 10 and rate_balance 10. Any other value
            // stores userbalance 15 and rate_balance min + 5 = 15.
            if (refer.equals("cored")) {
                quickstartPreferences.saveInt("userbalance", 10);
                quickstartPreferences.saveInt("rate_balance", min);
                refer = getString(R.string.registering_credit_bonus_message);
            } else {
                quickstartPreferences.saveInt("userbalance", 15);
                quickstartPreferences.saveInt("rate_balance", min + 5);
                // Registering user with a login referral.
                refer = getString(R.string.register_bonus_with_referral);
            }

            // Shows a dialog with the success title and the bonus message. Its "Okay" button
            // carries redirect to TabActivity. The two booleans are interpreted by
            // RichCashDialogs.
            mRichCashDialogs.activityStarter
                    (getString(R.string.registered_successfully), refer,
                            "Okay", redirect, true, false);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Preferences are created first because the broadcast receiver writes through them.
        quickstartPreferences = new QuickstartPreferences(this);
        getdevicedetail();
        // initMembers() must run before findViewsById(). findViewsById() ends by calling
        // existingUser(), which flips the flag set here and animates the views it has just found.
        initMembers();
        findViewsById();
        setListners();
    }

    /**
     * Builds devicedetails from the Build fields in a fixed order, then simdetails from the SIM
     * operator name and the current network operator name.
     */
    private void getdevicedetail() {
        devicedetails = "VERSION.RELEASE : "
                + Build.VERSION.RELEASE
                + "===VERSION.INCREMENTAL : "
                + Build.VERSION.INCREMENTAL
                + "===VERSION.SDK.NUMBER : "
                + Build.VERSION.SDK_INT
                + "===BOARD : "
                + Build.BOARD
                + "===BOOTLOADER : "
                + Build.BOOTLOADER
                + "===BRAND : "
                + Build.BRAND
                + "===CPU_ABI : "
                + Build.CPU_ABI
                + "===CPU_ABI2 : "
                + Build.CPU_ABI2
                + "===DISPLAY : "
                + Build.DISPLAY
                + "===FINGERPRINT : "
                + Build.FINGERPRINT
                + "===HARDWARE : "
                + Build.HARDWARE
                + "===HOST : "
                + Build.HOST
                + "===ID : "
                + Build.ID
                + "===MANUFACTURER : "
                + Build.MANUFACTURER
                + "===MODEL : "
                + Build.MODEL
                + "===PRODUCT : "
                + Build.PRODUCT
                + "===SERIAL : "
                + Build.SERIAL
                + "===TAGS : "
                + Build.TAGS
                + "===TIME : "
                + Build.TIME
                + "===TYPE : "
                + Build.TYPE
                + "===UNKNOWN : " + Build.UNKNOWN
                + "===USER : "
                + Build.USER;


        TelephonyManager tmanager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        simdetails = "SimOperatorName : "
                + tmanager.getSimOperatorName() + "===NetworkOperatorName : "
                + tmanager.getNetworkOperatorName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause. A registration result therefore reaches this
        // activity only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the four controls wired in setListners(). Any other id is ignored.
        switch (view.getId()) {
            case R.id.tv_forget_password_btn:
                forgetPassword();
                break;
            case R.id.sign_in_button:
                actionBtn();
                break;
            case R.id.tv_existing_user_btn:
                existingUser();
                break;
            case R.id.bt_one_touch_login_btn:
                oneTouchSignUp();
                break;
        }
    }

    private void initMembers() {

        // mExistingUser starts as true only so that the first existingUser() call flips it to
        // false. The screen therefore opens in register mode, showing register labels with the
        // forgot-password link faded out.
        mContext = this;

        // Initializing Dialog Class.
        mRichCashDialogs = new RichCashDialogs(mContext);

        // Loading the device ID once the activity is loaded.
        sDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Initializing the Register Task.
        mUserCredentialsTask = new UserCredentialsTask(mContext, mRichCashDialogs);

        // Flags
        mExistingUser = true;

    }

    private void findViewsById() {

        //EditText for User Individual Fields
        mTvTitle = (TextView) findViewById(R.id.tv_title_label);
        mEtMobileNo = (EditText) findViewById(R.id.et_mobile_no);
        mEtPassword = (EditText) findViewById(R.id.et_password);

        //Control Buttons
        mTvForgotPasswordBtn = (TextView) findViewById(R.id.tv_forget_password_btn);
        mBtActionButton = (Button) findViewById(R.id.sign_in_button);
        mTvExistingUserBtn = (TextView) findViewById(R.id.tv_existing_user_btn);
        mBtOneTouchBtn = (Button) findViewById(R.id.bt_one_touch_login_btn);

        // Must run after all the lookups above, since it animates mTvTitle, mBtActionButton,
        // mTvExistingUserBtn and mTvForgotPasswordBtn.
        existingUser();

    }

    private void setListners() {

        // Setting the listeners.
        mBtActionButton.setOnClickListener(this);
        mTvForgotPasswordBtn.setOnClickListener(this);
        mTvExistingUserBtn.setOnClickListener(this);
        mBtOneTouchBtn.setOnClickListener(this);

    }

    /**
     * Acts only on true: it opens TabActivity and finishes this activity, so Back does not return
     * to login. False does nothing.
     */
    private void StartEngine(boolean success) {

        if (success) {

            Intent i = new Intent(this, TabActivity.class);
            startActivity(i);
            finish();

        }

    }

    /**
     * Clears old errors and stores the current field text in the static fields that actionBtn()
     * sends. Both checks always run, so both errors can show at once. Returns true only when both
     * pass. Example: a valid number with a bad password marks only the password field and returns
     * false.
     */
    private boolean authenticateFields() {

        // Reset errors.
        mEtMobileNo.setError(null);
        mEtPassword.setError(null);

        // Store values at the time of the login attempt.
        sMobileNo = mEtMobileNo.getText().toString();
        sPassword = mEtPassword.getText().toString();

        // The validity rules live in UserCredentialsTask. This method only maps its two results
        // onto the two fields.
        UserCredentialsTask.FieldAuthentication fieldAuthentication =
                mUserCredentialsTask.getFieldAuthentication(sMobileNo, sPassword);

        boolean isAuthenticatedWithNoError = true;

        // Password Authentication.
        if (!fieldAuthentication.isPasswordValid()) {

            mEtPassword.setError(getString(R.string.error_invalid_password));

            isAuthenticatedWithNoError = false;

        }
        //Mobile Number Authentication.
        if (!fieldAuthentication.isMobileNoValid()) {

            mEtMobileNo.setError(getString(R.string.error_invalid_mobile_no));

            isAuthenticatedWithNoError = false;

        }

        return isAuthenticatedWithNoError;

    }

    private void actionBtn() {

        // Nothing is sent when validation fails. Otherwise true means login and false means
        // register, both using the values authenticateFields() just stored.
        if (authenticateFields()) {

            if (mExistingUser) {

                mUserCredentialsTask.attemptLogin(sMobileNo, sPassword, sDeviceId);

            } else {

                mUserCredentialsTask.attemptRegister(sMobileNo, sPassword, sDeviceId);

            }

        }

    }

    private void forgetPassword() {

        Intent forgetPasswordActivityIntent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(forgetPasswordActivityIntent);

    }

    private void oneTouchSignUp() {
        // One-touch sign-up skips the fields and registers with the Android ID alone.
        mUserCredentialsTask.attemptRegister(sDeviceId);
    }

    private void existingUser() {

        // The mode flips before any animation starts. The title, action button and switch link
        // fade to 0 over 200 ms. onAnimationEnd then swaps their texts while they are invisible
        // and fades them back in over 200 ms.
        mExistingUser = !mExistingUser;

        AnimatorSet currentSet = new AnimatorSet();

        // User Title Animator.
        ObjectAnimator userTitleFade = ObjectAnimator.ofFloat(mTvTitle, View.ALPHA, 0f);

        // Action Button Animator.
        ObjectAnimator actionBtnFade = ObjectAnimator.ofFloat(mBtActionButton, View.ALPHA, 0f);

        // Existing User Button Animator.
        ObjectAnimator existingUserButtonFade = ObjectAnimator.ofFloat(mTvExistingUserBtn, View.ALPHA, 0f);

        // Fading the button before state change.
        currentSet.playTogether(
                userTitleFade,
                actionBtnFade,
                existingUserButtonFade
        );

        currentSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Because the flag was already flipped, true here sets the login labels with a
                // "new user" link, and false sets the register labels with an "existing user"
                // link.
                if (mExistingUser) {

                    // Setting text.
                    mTvTitle.setText(getString(R.string.login));
                    mBtActionButton.setText(getString(R.string.login));
                    mTvExistingUserBtn.setText(getString(R.string.new_user));


                } else {

                    // Setting text.
                    mTvTitle.setText(getString(R.string.register));
                    mBtActionButton.setText(getString(R.string.register));
                    mTvExistingUserBtn.setText(getString(R.string.existing_user));


                }

                // Fading the button after state change.
                ObjectAnimator userTitleFade = ObjectAnimator.ofFloat(mTvTitle, View.ALPHA, 1f);
                ObjectAnimator actionBtnFade = ObjectAnimator.ofFloat(mBtActionButton, View.ALPHA, 1f);
                ObjectAnimator existingUserButtonFade = ObjectAnimator.ofFloat(mTvExistingUserBtn, View.ALPHA, 1f);

                AnimatorSet newSet = new AnimatorSet();

                newSet.playTogether(
                        userTitleFade,
                        actionBtnFade,
                        existingUserButtonFade
                );

                // Setting animation duration.
                newSet.setDuration(ANIM_DURATION * 2);

                // Starting animation.
                newSet.start();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ObjectAnimator forgotPassword;
        // The forgot-password link runs separately from the set. It fades in over 1000 ms
        // (ANIM_DURATION * 10) in login mode and fades out over 200 ms in register mode.
        if (mExistingUser) {

            // Forgot Password Button Animator.
            forgotPassword = ObjectAnimator.ofFloat(mTvForgotPasswordBtn, View.ALPHA, 1f);

            // Setting animation duration.
            forgotPassword.setDuration(ANIM_DURATION * 10);

        } else {

            // Forgot Password Button Animator.
            forgotPassword = ObjectAnimator.ofFloat(mTvForgotPasswordBtn, View.ALPHA, 0f);

            // Setting animation duration.
            forgotPassword.setDuration(ANIM_DURATION * 2);

        }


        // Setting animation duration.
        currentSet.setDuration(ANIM_DURATION * 2);

        // Starting animation.
        forgotPassword.start();
        currentSet.start();

    }

    /**
     * Set by the first Back press and cleared two seconds later. A second press while it is still
     * true exits through super.onBackPressed().
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Stacked fragments are popped first. The double-press rule applies only when the back
        // stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0 /*stack is not empty*/) {
            getFragmentManager().popBackStack();
        } else {
            /*stack is empty*/
            if (!doubleBackToExitPressedOnce) { /*It is not set to true*/
                this.doubleBackToExitPressedOnce = true; /*Set to true*/
                int i = 0;
                if (i >= 1) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);

                } else {

                    Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
                    i++;
                }

                // Resets the flag after 2000 ms. Presses further apart than that each show the
                // toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000); /*It makes delay two second (2000 milliseconds)*/

            } else { /*It is set to true*/
                super.onBackPressed();
            }
        }
    }

}
