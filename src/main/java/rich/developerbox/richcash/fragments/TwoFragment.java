/*
 * Shows the referral screen: the user's referral count and earnings, three priced icons and a
 * terms panel that a "more" and a "back" button swap between with staggered animations.
 * onCreateView loads preferences, binds views, hides the terms panel, and then refreshes the
 * referral numbers from TabActivity's static fields after 3 seconds and again on every onResume.
 * moreButton fades the icons out and, 500 ms later, fades the three term views in. backButton
 * reverses this and restores the icons after 1 second. Every icon animation reads the static
 * sIconPosX_more, which getPosForMoreButton updates.
 */
package rich.developerbox.richcash.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import rich.developerbox.richcash.R;
import rich.developerbox.richcash.TabActivity;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.RichCashDialogs;
import rich.developerbox.richcash.support.SquareImageView;

public class TwoFragment extends Fragment implements View.OnClickListener {


    /**
     * Inflated layout kept for the fragment's lifetime; every view field below is looked up from
     * it in findViewsById.
     */
    public View mRootView;

    private Context mContext;
    private QuickstartPreferences mQuickstartPreferences;
    private RichCashDialogs mRichCashDialogs;
    /**
     * Static, so all instances share it; it is re-read from preferences on create and before each
     * share message.
     */
    public static String refid ;


    private RelativeLayout mRlIconsContainer;
    private LinearLayout mLlTopCard;

    private TextView mTvMoreButton;
    private TextView mTvBackButton;

    //share icons
    private SquareImageView mSvGetApp;
    private SquareImageView mSvOpenInNew;
    private SquareImageView mSvWalletBalance;

    //share icons text
    private TextView mTvGetAppPrice;
    private TextView mTvOpenInNewPrice;
    private TextView mTvWalletBalancePrice;
    private TextView mTvTerms;


    //termContainer
    private SquareImageView mSvGetAppTermA;
    private SquareImageView mSvOpenInNewTermB;
    private SquareImageView mSvWalletBalanceTermC;

    private TextView mTvGetAppTermA;
    private TextView mTvOpenInNewTermB;
    private TextView mTvWalletBalanceTermC;

    //term views
    private View mVgTermA;
    private View mVgTermB;
    private View mVgTermC;

    //performance data view
    public TextView mTvNoOfReferrals;
    public TextView mTvEarnedFromReferralsAmount;
    private float mNoOfReferralsTextSize, mEarnedFromReferralsTextSize;

    private RelativeLayout mRlCardTop;
    private RelativeLayout mRlCardBottom;



    String user_id;
    static float change_scale = 1.25f;

    public TwoFragment() {

    }
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it; used
     * only for the delayed first refresh.
     */
    Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_two, container, false);

        // Must run first: the preference reads on the next lines use mQuickstartPreferences, which
        // initMembers creates.
        initMembers();

        user_id = mQuickstartPreferences.getString("user_id","anything");
        refid = mQuickstartPreferences.getString("ref_id","0");
        // Views are bound before setListeners and before any updateReferralData call, because both
        // dereference the view fields.
        findViewsById(mRootView);
        setListeners();
        // Second refresh of the referral numbers, 3 seconds after creation, reading
        // TabActivity.sReferralCount and sReferralEarnings again at that time.
        handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    updateReferralData(TabActivity.sReferralCount , TabActivity.sReferralEarnings);

                    }
                }, 3000);


        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the numbers follow whatever TabActivity currently holds in its
        // static fields.
        updateReferralData(TabActivity.sReferralCount , TabActivity.sReferralEarnings);
    }

    private void initMembers() {
        // getContext is called from onCreateView, while the fragment is attached, so the helpers
        // get a live context.
        mContext = getContext();
        mQuickstartPreferences = new QuickstartPreferences(mContext);
        mRichCashDialogs = new RichCashDialogs(mContext);
    }

    private void findViewsById(View rootView) {

        mRlIconsContainer = (RelativeLayout) rootView.findViewById(R.id.rl_icons_container);
        mLlTopCard = (LinearLayout) rootView.findViewById(R.id.ll_topCard);

        mTvMoreButton = (TextView) rootView.findViewById(R.id.tv_more_btn);
        mTvBackButton = (TextView) rootView.findViewById(R.id.tv_back_btn);


        //share icons
        mSvGetApp = (SquareImageView) rootView.findViewById(R.id.sv_get_app);
        mSvOpenInNew = (SquareImageView) rootView.findViewById(R.id.sv_open_in_new);
        mSvWalletBalance = (SquareImageView) rootView.findViewById(R.id.sv_wallet);

        //share icons text
        mTvGetAppPrice = (TextView) rootView.findViewById(R.id.tv_get_app_price);
        mTvOpenInNewPrice = (TextView) rootView.findViewById(R.id.tv_open_app_in_new_price);
        mTvWalletBalancePrice = (TextView) rootView.findViewById(R.id.tv_wallet_price);
        mTvTerms = (TextView) rootView.findViewById(R.id.tv_terms);

        //termContainer
        mSvGetAppTermA = (SquareImageView) rootView.findViewById(R.id.sv_get_app_terma);
        mSvOpenInNewTermB = (SquareImageView) rootView.findViewById(R.id.sv_open_in_new_termb);
        mSvWalletBalanceTermC = (SquareImageView) rootView.findViewById(R.id.sv_account_balance_wallet_termc);

        //termContainer text
        mTvGetAppTermA = (TextView) rootView.findViewById(R.id.tv_get_app_terma);
        mTvOpenInNewTermB = (TextView) rootView.findViewById(R.id.tv_open_app_in_new_termb);
        mTvWalletBalanceTermC = (TextView) rootView.findViewById(R.id.tv_account_balance_wallet_termc);

        //termviews
        mVgTermA = rootView.findViewById(R.id.term_a);
        mVgTermB = rootView.findViewById(R.id.term_b);
        mVgTermC = rootView.findViewById(R.id.term_c);

        //no of referrals and ze amount
        mTvNoOfReferrals = (TextView) rootView.findViewById(R.id.tv_no_of_referrals);
        mTvEarnedFromReferralsAmount = (TextView) rootView.findViewById(R.id.tv_earned_from_referral_amount);
        // The layout's sizes in pixels, which updateReferralData shrinks from on every call.
        mNoOfReferralsTextSize = mTvNoOfReferrals.getTextSize();
        mEarnedFromReferralsTextSize = mTvEarnedFromReferralsAmount.getTextSize();

        //cards
        mRlCardTop = (RelativeLayout) rootView.findViewById(R.id.rl_topCard);
        mRlCardBottom = (RelativeLayout) rootView.findViewById(R.id.rl_bottomCard);

        // Marker view whose X and Y getPosForMoreButton copies into the static position fields.
        mSvIconPos = (SquareImageView) rootView.findViewById(R.id.iconPos);
        mSvIconPos.setAlpha(0); //invisible
        mSvIconPos.setVisibility(View.GONE);
        // A 1 ms animation to alpha 0 puts each term view at alpha 0, so the later 0-to-1 fades in
        // moreButton start from a hidden state.
        ObjectAnimator.ofFloat(mVgTermA, View.ALPHA, 0).setDuration(1).start();
        ObjectAnimator.ofFloat(mVgTermB, View.ALPHA, 0).setDuration(1).start();
        ObjectAnimator.ofFloat(mVgTermC, View.ALPHA, 0).setDuration(1).start();
        mVgTermA.setVisibility(View.GONE);
        mVgTermB.setVisibility(View.GONE);
        mVgTermC.setVisibility(View.GONE);
        // The back button starts transparent and invisible; only the more button is shown at
        // first.
        mTvBackButton.setAlpha(0);
        mTvBackButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Only the more and back buttons get this fragment as their click listener.
     */
    private void setListeners() {
        mTvMoreButton.setOnClickListener(this);
        mTvBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; an unmatched id does nothing.
        switch (v.getId()) {
            case R.id.bt_action_main_activity:
                shareButton();
                break;
            case R.id.tv_more_btn :
                moreButton();
                break;
            case R.id.tv_back_btn :
                backButton();
        }
    }

    private void shareButton() {

        // Read fresh so the message carries the current stored code; "0" if none is saved.
        refid = mQuickstartPreferences.getString("ref_id","0");
        String messageForShare = "Share With Your Friends And Earn Unlimited.\nYour Referral Code is = " + refid;

        // Shows a dialog and passes shareIntent wrapped in a Callable as its action, so the share
        // sheet is built by that callback.
        mRichCashDialogs.actionIntent("Refer & Earn", messageForShare, "OK", true, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return shareIntent();
            }
        });
    }

    private Void shareIntent(){
        refid = mQuickstartPreferences.getString("ref_id","0");
        // Builds the shared text from the stored referral id, the same way shareButton does.
        String shareBody = "Install RichCash App from this link and get ₹15 recharge instantly. \n" +
                "Link - " + "http://app-host.example/referral/refer_table.php?ReferralId=" + refid;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // A chooser is used, so the user picks the target app; the title comes from a string
        // resource.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        // Returns null only to satisfy Callable<Void> in shareButton.
        return null;
    }

    /**
     * Both arguments must be non-null because their lengths are read. Sizes are computed from the
     * layout sizes captured in findViewsById, so repeated calls never shrink text further, but
     * text is not set back to full size once shrunk.
     */
    public void updateReferralData(String referralCount,String earnedAmount){
        int referralCountLength = referralCount.length();
        int earnedAmountLength = earnedAmount.length();
        // For example, count "12345" with earnings "250": lengths 5 and 3, so the count is drawn
        // at 1/1.25, that is 80% of its layout size.
        if(referralCountLength>4 && earnedAmountLength<6){
            mTvNoOfReferrals.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNoOfReferralsTextSize / 1.25f);
        }
        // Only an earnings string of exactly 5 characters matches, for example "12500", which is
        // then drawn at half its layout size; 4 or 6 characters keep the last size set.
        if(earnedAmountLength>4 && earnedAmountLength<6){
            mTvEarnedFromReferralsAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEarnedFromReferralsTextSize/2f);
        }
        mTvNoOfReferrals.setText(referralCount);
        mTvEarnedFromReferralsAmount.setText(earnedAmount);
    }


    //Helper methods for animation
    private static float sIconPosX_more;
    private static float sIconPosY_more;
    private static final float DEFAULT_SCALE = 0.75f;

    private SquareImageView mSvIconPos;

    /**
     * Copies the marker's X and Y only into a field that already holds a nonzero value; a field
     * that is zero keeps its value.
     */
    private void getPosForMoreButton(){
        if(sIconPosX_more != 0){
            sIconPosX_more = mSvIconPos.getX();}
        if(sIconPosY_more != 0){
            sIconPosY_more = mSvIconPos.getY();}
    }

    private void moreButton(){
        getPosForMoreButton();

        mTvTerms.setVisibility(View.INVISIBLE);
        mTvMoreButton.setVisibility(View.INVISIBLE);
        mTvBackButton.setVisibility(View.VISIBLE);
        mTvGetAppPrice.setVisibility(View.INVISIBLE);
        mTvOpenInNewPrice.setVisibility(View.INVISIBLE);
        mTvWalletBalancePrice.setVisibility(View.INVISIBLE);

        // Icons fade to alpha 0 over 100, 200 and 300 ms, so they leave one after another.
        collapseIcons(mSvGetApp, false, 100L);
        collapseIcons(mSvOpenInNew, false, 200L);
        collapseIcons(mSvWalletBalance, false, 300L);



        // 500 ms is past the longest icon animation (300 ms), so the term views appear only after
        // the icons are gone.
        TabActivity.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {

                mVgTermA.setVisibility(View.VISIBLE);
                mVgTermB.setVisibility(View.VISIBLE);
                mVgTermC.setVisibility(View.VISIBLE);
                // Staggered fades of 900, 1200 and 1500 ms bring in the terms A, B, C in that
                // order.
                ObjectAnimator.ofFloat(mVgTermA, View.ALPHA,0,1).setDuration(900).start();
                ObjectAnimator.ofFloat(mVgTermB, View.ALPHA,0,1).setDuration(1200).start();
                ObjectAnimator.ofFloat(mVgTermC, View.ALPHA,0,1).setDuration(1500).start();

                // Removed only after the icons have faded, so the fade stays visible and the terms
                // can take the freed space.
                mRlIconsContainer.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Reverses moreButton: fades the terms out first, then brings the icons and their labels back.
     */
    private void backButton(){
        getPosForMoreButton();
        // The container is made visible right away, but its icons keep alpha 0 until the delayed
        // collapseIcons calls below.
        mRlIconsContainer.setVisibility(View.VISIBLE);
        mTvBackButton.setVisibility(View.INVISIBLE);
        mTvMoreButton.setVisibility(View.VISIBLE);
        // Term fades of 600, 800 and 1000 ms; the 1000 ms delay below waits for the slowest one
        // before the terms are set GONE.
        ObjectAnimator.ofFloat(mVgTermA, View.ALPHA,0).setDuration(600).start();
        ObjectAnimator.ofFloat(mVgTermB, View.ALPHA,0).setDuration(800).start();
        ObjectAnimator.ofFloat(mVgTermC, View.ALPHA,0).setDuration(1000).start();
        // The bottom card fades out during the swap and fades back in 1.5 s after the click.
        mRlCardBottom.animate().alpha(0).setDuration(500);

        TabActivity.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Nested post: 500 ms after this runnable, which is 1500 ms after the click, the
                // bottom card fades back in over 1000 ms.
                TabActivity.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRlCardBottom.animate().alpha(1).setDuration(1000);
                    }
                }, 500);

                mVgTermA.setVisibility(View.GONE);
                mVgTermB.setVisibility(View.GONE);
                mVgTermC.setVisibility(View.GONE);
                // Fades icons back to alpha 1, with the wallet icon first (100 ms) and the get-app
                // icon last (300 ms).
                collapseIcons(mSvOpenInNew, true, 200L);
                collapseIcons(mSvGetApp, true, 300L);
                collapseIcons(mSvWalletBalance, true, 100L);

                // The labels reappear at once, while their icons are still fading in.
                mTvGetAppPrice.setVisibility(View.VISIBLE);
                mTvOpenInNewPrice.setVisibility(View.VISIBLE);
                mTvWalletBalancePrice.setVisibility(View.VISIBLE);
                mTvTerms.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * The translation and alpha run together over duration. toVisible selects whether alpha ends
     * at 1 or 0.
     */
    private void collapseIcons(final View view, boolean toVisible, Long duration) {

        // The target translation is computed from the view's X at call time, so the end position
        // depends on where the view already is.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, sIconPosX_more - view.getX());

        // Starting from the current alpha avoids a jump if an earlier fade on the same view is
        // still running.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), toVisible ? 1f : 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimator, alphaAnimator);
        animatorSet.setDuration(duration);
        animatorSet.start();

    }

}
