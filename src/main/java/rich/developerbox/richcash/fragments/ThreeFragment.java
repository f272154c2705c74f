/*
 * Runs a recharge screen with five recharge kinds, each picked by an image button, and three
 * inputs: account number, operator and amount. The values last used for each kind are saved in the
 * default SharedPreferences as one separator-joined string under that kind's name. Picking a kind
 * restores its saved values into the inputs. A recharge first checks the inputs, then the minimum
 * balance, then that the balance covers the amount. It then posts the request with Retrofit and,
 * on success, broadcasts the old and remaining balance inside the app's own package.
 * loadPromotedAd separately fills an offer card whose click opens OfferDetailActivity.
 */
package rich.developerbox.richcash.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.Movie;
import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.OfferDetailActivity;
import rich.developerbox.richcash.R;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.RichCashDialogs;
import rich.developerbox.richcash.support.constants.RECHARGE_TYPE;

public class ThreeFragment extends Fragment implements View.OnClickListener {

    /**
     * A balance at or below this value blocks any recharge, so the balance must be at least 50.
     */
    public static final int MINIMUM_BALANCE = 49;
    private ProgressDialog mProgressDialog;
    private RichCashDialogs mRichCashDialogs;
    private View mRootView;
    private Context mContext;

    /**
     * Input fields; setUpRechargeDetails copies their trimmed text into mAccountNo, mOperator and
     * mAmount.
     */
    private EditText mEtAccountNo, mEtOperator, mEtRechargeAmount;
    private TextView mTvRechargeTitle;
    /**
     * Icon buttons for the five recharge kinds, plus the operator icon that onClick swaps for DTH.
     */
    private ImageView mIvPrepaidMobile, mIvPostpaidMobile, mIvDth, mIvPrepaidDatacard,
            mIvPostpaidDatacard, mIvOperator;

    private SharedPreferences mSharedPreferences;
    private QuickstartPreferences mQuickstartPreferences;

    /**
     * Values sent by doRecharge; storeFields refreshes them from the inputs just before each
     * recharge, and setRechargeType also sets mRechargeType.
     */
    private String mAccountNo, mOperator, mRechargeType, mAmount;
    /**
     * Parsed out of a stored string by getSetStoredFields and written into the inputs by
     * setStoredFields.
     */
    private String mStoredAccNo, mStoredOperator, mStoredAmount;
    private List<String> mStoredFieldsList = new ArrayList<>();
    /**
     * Joins the four stored fields and splits them again; none of its characters is special in a
     * regex, so String.split matches it literally.
     */
    private static final String STORE_FIELDS_STRING_SEPERATOR = "=&amp;_&amp;=";

    /**
     * The selected kind; it starts as element 0 of RECHARGE_TYPE.getRechargeType().
     */
    private RECHARGE_TYPE mRecharge_type;
    /**
     * Button slots 0 to 4 line up with the icon arrays, which are indexed by
     * RECHARGE_TYPE.getRechargeTypeIndex.
     */
    private ImageView[] mRechargeTypeBtns = new ImageView[5];

    /**
     * Read with a default of 10 at start-up, but minimumBalanceCheckup reads it again with a
     * default of 0 before each recharge.
     */
    private int mBalance;
    /**
     * One intent is reused for every broadcast, and each call overwrites its extras.
     */
    private Intent mBroadCastRecharge;
    private String mUserId;
    /**
     * Static so keyboardVisibility can be called without an instance; initMembers fills it for
     * this fragment.
     */
    private static InputMethodManager sInputMethodManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initMembers must run before getSetStoredFields because it creates mSharedPreferences,
        // and findViewsById must too because the restored values go into the EditTexts.
        mRootView = inflater.inflate(R.layout.fragment_three, container, false);
        initMembers();
        findViewsById(mRootView);
        setListerners();
        // Loads any saved prepaid-mobile values into the inputs when the view is first built.
        getSetStoredFields(RECHARGE_TYPE.PREPAID_MOBILE.toString());
        return mRootView;
    }

    private void initMembers() {
        mContext = getContext();
        mRichCashDialogs = new RichCashDialogs(mContext);
        mQuickstartPreferences = new QuickstartPreferences(mContext);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mRecharge_type = RECHARGE_TYPE.getRechargeType()[0];
        // Used as the starting balance; 10 is the value when none is stored.
        mBalance = mQuickstartPreferences.getInt("userbalance", 10);
        mUserId = mQuickstartPreferences.getString("user_id", "anything");
        // Action string of the broadcast sent by updateRemainingBalance after a successful
        // recharge.
        mBroadCastRecharge = new Intent("com.wallnutstudios.freeatm.Deduct");
        mProgressDialog = new ProgressDialog(mContext);
        // Filling the static manager here means keyboardVisibility hides the keyboard on its first
        // call from this fragment.
        sInputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

    private void findViewsById(View rootView) {
        mIvPrepaidMobile = (ImageView) rootView.findViewById(R.id.siv_prepaid_mobile);
        mIvPostpaidMobile = (ImageView) rootView.findViewById(R.id.siv_postpaid_mobile);
        mIvDth = (ImageView) rootView.findViewById(R.id.siv_dth);
        mIvPrepaidDatacard = (ImageView) rootView.findViewById(R.id.siv_prepaid_datacard);
        mIvPostpaidDatacard = (ImageView) rootView.findViewById(R.id.siv_postpaid_datacard);
        mEtAccountNo = (EditText) rootView.findViewById(R.id.et_ac_number);
        mEtOperator = (EditText) rootView.findViewById(R.id.et_operator);
        mEtRechargeAmount = (EditText) rootView.findViewById(R.id.et_recharge_amount);
        mTvRechargeTitle = (TextView) rootView.findViewById(R.id.tv_recharge_title);

        mIvOperator = (ImageView) rootView.findViewById(R.id.siv_operator);

        // The order here must match the on and off icon arrays in RECHARGE_TYPE, since
        // setRechargeType reads both by the same index.
        mRechargeTypeBtns[0] = mIvPrepaidMobile;
        mRechargeTypeBtns[1] = mIvPostpaidMobile;
        mRechargeTypeBtns[2] = mIvDth;
        mRechargeTypeBtns[3] = mIvPrepaidDatacard;
        mRechargeTypeBtns[4] = mIvPostpaidDatacard;
    }

    /**
     * Only the five kind buttons get this listener here.
     */
    private void setListerners() {
        mIvPrepaidMobile.setOnClickListener(this);
        mIvPostpaidMobile.setOnClickListener(this);
        mIvDth.setOnClickListener(this);
        mIvPrepaidDatacard.setOnClickListener(this);
        mIvPostpaidDatacard.setOnClickListener(this);
    }

    /**
     * When the manager is still null, this call only fetches it and hides nothing; hiding starts
     * on the next call.
     */
    public static void keyboardVisibility(final Activity activity) {
        if (sInputMethodManager == null) {
            sInputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        } else {
            View focused = activity.getCurrentFocus();
            // Nothing to hide the keyboard from when no view has focus
            if (focused != null) {
                sInputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Resets the hint and operator icon to their defaults first, so each case below only
        // overrides what differs, such as the mobile hint or the TV icon for DTH.
        mEtAccountNo.setHint(mContext.getResources().getString(R.string.hint_account_no));
        mIvOperator.setImageResource(R.drawable.ic_sim_card_48px);
        // Hides the keyboard on every click, before the case is handled.
        keyboardVisibility(getActivity());
        switch (v.getId()) {
            // recharge() runs only when the clicked view has this id.
            case R.id.bt_action_main_activity:
                recharge();
                break;
            case R.id.siv_prepaid_mobile:
                setRechargeType(RECHARGE_TYPE.PREPAID_MOBILE);
                getSetStoredFields(RECHARGE_TYPE.PREPAID_MOBILE.toString());
                mEtAccountNo.setHint(mContext.getResources().getString(R.string.hint_account_no_mobile));
                break;
            case R.id.siv_postpaid_mobile:
                setRechargeType(RECHARGE_TYPE.POSTPAID_MOBILE);
                getSetStoredFields(RECHARGE_TYPE.POSTPAID_MOBILE.toString());
                mEtAccountNo.setHint(mContext.getResources().getString(R.string.hint_account_no_mobile));
                break;
            case R.id.siv_dth:
                setRechargeType(RECHARGE_TYPE.DTH);
                getSetStoredFields(RECHARGE_TYPE.DTH.toString());
                mIvOperator.setImageResource(R.drawable.ic_tv_48px);
                break;
            case R.id.siv_prepaid_datacard:
                setRechargeType(RECHARGE_TYPE.PREPAID_DATACARD);
                getSetStoredFields(RECHARGE_TYPE.PREPAID_DATACARD.toString());
                break;
            case R.id.siv_postpaid_datacard:
                setRechargeType(RECHARGE_TYPE.POSTPAID_DATACARD);
                getSetStoredFields(RECHARGE_TYPE.POSTPAID_DATACARD.toString());
                break;
        }
    }

    private void setRechargeType(RECHARGE_TYPE recharge_type) {
        mRecharge_type = recharge_type;
        // mRechargeType is the string later stored and sent to the server, derived by
        // RECHARGE_TYPE from the chosen kind.
        mRechargeType = RECHARGE_TYPE.getRechargeType(mRecharge_type);

        mTvRechargeTitle.setText(RECHARGE_TYPE.rechargeTypeText()[RECHARGE_TYPE.getRechargeTypeIndex(recharge_type)]);

        // Exactly one slot gets its on icon. For example, if the index is 2, the DTH button at
        // slot 2 lights up and slots 0, 1, 3 and 4 get off icons.
        for (int i = 0; i < mRechargeTypeBtns.length; i++) {
            if (i == RECHARGE_TYPE.getRechargeTypeIndex(recharge_type)) {
                mRechargeTypeBtns[i].setImageResource(RECHARGE_TYPE.rechargeTypesOnIconId()[i]);
            } else {
                mRechargeTypeBtns[i].setImageResource(RECHARGE_TYPE.rechargeTypesOffIconId()[i]);
            }
        }
        getSetStoredFields(mRechargeType);
    }

    private void recharge() {
        // validateInputs returns the OK string only when no field is blank; anything else is the
        // message for the first blank field, shown instead of recharging.
        if (validateInputs().equals(mContext.getString(R.string.recharge_fields_ok))) {
            if (minimumBalanceCheckup()) {
                // Stores the inputs, and fills mAmount and the other fields, before the balance
                // comparison, so they are saved even when the balance turns out too low.
                storeFields();
                // parseInt throws NumberFormatException for text that is not a base-10 int;
                // validateInputs only checks for blank fields.
                int rechargeAmount = Integer.parseInt(mAmount);
                // Example: a balance of 120 and an amount of 50 give 70, which is broadcast as
                // "ded". An amount equal to the balance passes and leaves 0.
                int remainingBalance = mBalance - rechargeAmount;
                if (mBalance < rechargeAmount) {
                    mRichCashDialogs.standard("",
                            mContext.getResources().getString(R.string.error_less_than_balance), "OK", true);
                } else {
                    doRecharge(remainingBalance);
                }
            }
        } else {
            // validateInputs is called a second time here to get the message text.
            mRichCashDialogs.standard("", validateInputs(), "OK", true);
        }
    }

    private String validateInputs() {
        // Checks run in this order, so only the first blank field is reported; trim makes a value
        // of only spaces count as blank.
        if (mEtAccountNo.getText().toString().trim().isEmpty()) {
            return mContext.getString(R.string.error_accountt);
        } else if (mEtOperator.getText().toString().trim().isEmpty()) {
            return mContext.getString(R.string.error_operator);
        } else if (mEtRechargeAmount.getText().toString().trim().isEmpty()) {
            return mContext.getString(R.string.error_amount);
        } else {
            return getString(R.string.recharge_fields_ok);
        }
    }

    private void storeFields() {
        // Refreshes the fields from the inputs first, so the saved string matches what is sent.
        setUpRechargeDetails();

        // A trailing separator is appended too; split drops the empty piece after it, which leaves
        // four pieces when the string is read back.
        String data = mAccountNo
                + STORE_FIELDS_STRING_SEPERATOR
                + mOperator
                + STORE_FIELDS_STRING_SEPERATOR
                + mRechargeType
                + STORE_FIELDS_STRING_SEPERATOR
                + mAmount
                + STORE_FIELDS_STRING_SEPERATOR;
        // Each branch saves under the kind's toString name, the same key onClick passes to
        // getSetStoredFields; apply() writes asynchronously.
        if (mRechargeType.equalsIgnoreCase(RECHARGE_TYPE.PREPAID_MOBILE.toString())) {
            mSharedPreferences.edit().putString(RECHARGE_TYPE.PREPAID_MOBILE.toString(), data).apply();
        } else if (mRechargeType.equalsIgnoreCase(RECHARGE_TYPE.POSTPAID_MOBILE.toString())) {
            mSharedPreferences.edit().putString(RECHARGE_TYPE.POSTPAID_MOBILE.toString(), data).apply();
        } else if (mRechargeType.equalsIgnoreCase(RECHARGE_TYPE.DTH.toString())) {
            mSharedPreferences.edit().putString(RECHARGE_TYPE.DTH.toString(), data).apply();
        } else if (mRechargeType.equalsIgnoreCase(RECHARGE_TYPE.PREPAID_DATACARD.toString())) {
            mSharedPreferences.edit().putString(RECHARGE_TYPE.PREPAID_DATACARD.toString(), data).apply();
        } else if (mRechargeType.equalsIgnoreCase(RECHARGE_TYPE.POSTPAID_DATACARD.toString())) {
            mSharedPreferences.edit().putString(RECHARGE_TYPE.POSTPAID_DATACARD.toString(), data).apply();
        }
    }

    private void setUpRechargeDetails() {
        mAccountNo = mEtAccountNo.getText().toString().trim();
        mOperator = mEtOperator.getText().toString().trim();
        mRechargeType = mRecharge_type.toString();
        mAmount = mEtRechargeAmount.getText().toString().trim();
    }

    private void getSetStoredFields(String key) {
        // With no saved entry for this key, the inputs keep their current text.
        if (mSharedPreferences.contains(key)) {
            // Example: "111=&amp;_&amp;=OpA=&amp;_&amp;=DTH=&amp;_&amp;=99=&amp;_&amp;=" splits to
            // [111, OpA, DTH, 99]. Stores happen only after validation, so the three fields read
            // here are never empty and indexes 0 to 3 exist.
            mStoredFieldsList = new ArrayList<>(Arrays.asList(mSharedPreferences.getString(key, "").
                    split(STORE_FIELDS_STRING_SEPERATOR)));
            mStoredAccNo = mStoredFieldsList.get(0);
            mStoredOperator = mStoredFieldsList.get(1);
            // Index 2 holds the recharge kind, which is not restored into any input.
            mStoredAmount = mStoredFieldsList.get(3);
            setStoredFields();
        }
    }

    private void setStoredFields() {
        // Clearing and then appending replaces the text and leaves the cursor after the restored
        // value.
        mEtRechargeAmount.setText("");
        mEtRechargeAmount.append(mStoredAmount);
        mEtOperator.setText("");
        mEtOperator.append(mStoredOperator);
        mEtAccountNo.setText("");
        mEtAccountNo.append(mStoredAccNo);
    }

    private boolean minimumBalanceCheckup() {
        boolean result = false;
        // Read again with a default of 0, so a missing stored balance blocks the recharge.
        mBalance = mQuickstartPreferences.getInt("userbalance", 0);
        // A recharge is allowed only when the balance is strictly above MINIMUM_BALANCE, i.e. 50
        // or more, so the shortfall is counted up to 50.
        if (mBalance <= MINIMUM_BALANCE) {
            // Example: a balance of 30 gives 49 + 1 - 30 = 20, so the message asks for 20 more.
            int shortfall = MINIMUM_BALANCE + 1 - mBalance;
            // At exactly the minimum, shortfall is 1, and this case gets its own short message.
            if (mBalance == MINIMUM_BALANCE) {
                mRichCashDialogs.standard("",
                        "You just need ₹1 more to recharge using RichCash.", "OK", true);
            } else {
                mRichCashDialogs.standard("",
                        "You just need \u20B9" + shortfall + " more to recharge using RichCash. \n Relax!!! You can earn this amount easily here at RichCash.", "OK", true);
            }
        } else {
            result = true;
        }
        return result;
    }

    private void updateRemainingBalance(int balance, int remainingBalance) {
        // "balance" carries the balance before the recharge and "ded" the balance left after it.
        mBroadCastRecharge.putExtra("balance", balance);
        mBroadCastRecharge.putExtra("ded", remainingBalance);
        // Setting the package limits delivery to receivers in this app.
        mBroadCastRecharge.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(mBroadCastRecharge);
    }

    private void doRecharge(final int remainingBalance) {
        // Each recharge gets a new dialog, replacing the one made in initMembers.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Sending Request...");
        mProgressDialog.setIndeterminate(false);
        // Not cancelable, so the dialog stays until one of the callbacks dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Sends the values set by setUpRechargeDetails during storeFields.
        Call<MoviesResponse> call = apiInterface.tb_rechargepostpaid(mUserId, mRechargeType, mAccountNo, mOperator, mAmount);
        // enqueue runs the call in the background; on Android, Retrofit delivers these callbacks
        // on the main thread, where the dialogs can be shown.
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                // A response with no body, such as a non-2xx reply, is routed to onFailure so the
                // user still sees a toast and the dialog is dismissed.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                String success = response.body().getSuccess();
                // "1" means success: it shows the congrats dialog and broadcasts the new balance.
                // "2" shows an error. Any other value only closes the progress dialog.
                if (success.equalsIgnoreCase("1")) {
                    mRichCashDialogs.standard("Congrats",
                            mContext.getResources().getString(R.string.recharge_message),
                            "OK", false);
                    // mBalance here is the value minimumBalanceCheckup read just before the
                    // request.
                    updateRemainingBalance(mBalance, remainingBalance);
                } else if (success.equalsIgnoreCase("2")) {
                    mRichCashDialogs.standard("",
                            mContext.getResources().getString(R.string.something_went_wrong), "OK", true);
                }
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                // The application context is used for the toast.
                Toast.makeText(mContext.getApplicationContext(), "Oops Something went Wrong!", Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Does nothing when called before onCreateView has inflated mRootView.
     */
    public void loadPromotedAd(final Movie movie) {
        if (mRootView != null) {
            RelativeLayout offer = (RelativeLayout) mRootView.findViewById(R.id.offer_container);
            final ImageView icon = (ImageView) mRootView.findViewById(R.id.iv_offer_icon);
            TextView title = (TextView) mRootView.findViewById(R.id.tv_offer_name);
            TextView installBtn = (TextView) mRootView.findViewById(R.id.tv_install_btn);
            final TextView price = (TextView) mRootView.findViewById(R.id.tv_offer_amount_btn);
            // thumbnail(0.5f) shows a half-size image first; DiskCacheStrategy.ALL caches both the
            // source image and the resized result.
            Glide.with(mContext).load(movie.getImgLink()).thumbnail(0.5f).crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(icon);
            title.setText(movie.getName());
            // A checking_click of "1" labels the button "Click"; any other value labels it
            // "Install".
            if (movie.getChecking_click().equalsIgnoreCase("1")) {
                installBtn.setText("Click");
            } else {
                installBtn.setText("Install");
            }
            price.setText("₹ " + movie.getPrice());
            offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All offer fields are passed as extras under the keys that
                    // OfferDetailActivity reads.
                    Intent intent = new Intent(getActivity(), OfferDetailActivity.class);
                    intent.putExtra("name", movie.getName());
                    intent.putExtra("price", movie.getPrice());
                    intent.putExtra("link", movie.getLink());
                    intent.putExtra("image_link", movie.getImgLink());

                    intent.putExtra("ins_teat", movie.getIns_teat());
                    intent.putExtra("ins_price", movie.getIns_price());
                    intent.putExtra("db_detail", movie.getDb_detail());
                    intent.putExtra("db_web", movie.getDb_web());
                    intent.putExtra("stop_url", movie.getStop_url());

                    intent.putExtra("credit_rate", movie.getCredit_rate());
                    intent.putExtra("checking_click", movie.getChecking_click());
                    intent.putExtra("packagename", movie.getPackagename());
                    intent.putExtra("ga_id", movie.getGa_Id());
                    // getTransitionName and scene transitions need API 21, so older devices get a
                    // plain activity start.
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Pairs the icon and price views with their transition names so the
                        // shared-element animation can carry them into the next screen.
                        Pair<View, String> iconPair = Pair.create(icon, icon.getTransitionName());
                        Pair<View, String> pricePair = Pair.create(price, price.getTransitionName());
                        ActivityOptionsCompat activityOptionsCompat =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                        iconPair, pricePair);
                        startActivity(intent, activityOptionsCompat.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
