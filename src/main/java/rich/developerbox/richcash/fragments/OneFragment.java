/*
 * Builds the offers list for each created view. onCreateView sets up members, binds views,
 * registers listeners and then loads. loadOffers is the one path that both toggles the Daily BONUS
 * entry from the stored balance and refills the list shown by the adapter. Three triggers call it:
 * view creation, the tabs screen's refresh listener, and onResume once the video ads screen has
 * set its static flag.
 */
package rich.developerbox.richcash.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.AlbumsAdapter;
import rich.developerbox.richcash.Model.Movie;
import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.R;
import rich.developerbox.richcash.TabActivity;
import rich.developerbox.richcash.UnityRewardActivity;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.constants.AnimationProperty;

/**
 * Offers screen: the offers of the stored user in a list, each opening its offer detail. While the
 * stored balance is under MAX_BALANCE_TO_SHOW_UNITY_ADS, a Daily BONUS entry above the list opens
 * the video ads screen. A balance refresh on the tabs screen, or coming back from the video ads
 * screen, loads both again.
 */
public class OneFragment extends Fragment {

    private View mRootView;
    private Context mContext;
    private QuickstartPreferences mQuickstartPreferences;

    private RecyclerView mRvOffers;
    private View mDailyBonusOffer;

    private AlbumsAdapter mAlbumsAdapter;
    /**
     * loadOffers refills this same instance in place rather than replacing it, then notifies the
     * adapter that was built with it.
     */
    private List<Movie> mAlbumList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_one, container, false);
        // Order matters: findViewsById needs the adapter from initMembers, and loadOffers needs
        // both the preferences and mDailyBonusOffer to be set.
        initMembers();
        findViewsById(mRootView);
        setListeners();
        loadOffers();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by UnityRewardActivity, whose credits change the balance the Daily BONUS entry
        // depends on.
        if (TabActivity.sReturningFromURA) {
            // Cleared before reloading so that one return causes one reload. The flag is static,
            // so it outlives this fragment instance.
            TabActivity.sReturningFromURA = false;
            loadOffers();
        }
    }

    private void initMembers() {
        mContext = getContext();
        mQuickstartPreferences = new QuickstartPreferences(mContext);
        // AlbumsAdapter starts activities from its context, so it gets the activity.
        mAlbumsAdapter = new AlbumsAdapter(getActivity(), mAlbumList, AnimationProperty.translationY);
    }

    private void findViewsById(View rootView) {
        mRvOffers = (RecyclerView) rootView.findViewById(R.id.rv_offers);
        mRvOffers.setLayoutManager(new LinearLayoutManager(mContext));
        mRvOffers.setAdapter(mAlbumsAdapter);

        mDailyBonusOffer = rootView.findViewById(R.id.daily_bonus_offer);
        ((TextView) mDailyBonusOffer.findViewById(R.id.tv_offer_name)).setText(QuickstartPreferences.UNITY_VIDEO_OFFER_NAME);
        ((TextView) mDailyBonusOffer.findViewById(R.id.tv_offer_amount_btn)).setText(getString(R.string.daily_bonus_offer_price));
        ((TextView) mDailyBonusOffer.findViewById(R.id.tv_install_btn)).setText(getString(R.string.daily_bonus_offer_action));
        ((ImageView) mDailyBonusOffer.findViewById(R.id.iv_offer_icon)).setImageResource(R.drawable.logo);
    }

    private void setListeners() {
        mDailyBonusOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UnityRewardActivity.class));
            }
        });
        ((TabActivity) getActivity()).setFragmentRefreshListener(new TabActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                loadOffers();
            }
        });
    }

    private void loadOffers() {
        // Visibility comes from the locally stored balance before the request goes out, so it
        // updates even when the offers call fails. For example, a balance one below the limit
        // shows the entry, and a balance exactly at the limit hides it.
        if (mQuickstartPreferences.getUserBalance() < QuickstartPreferences.MAX_BALANCE_TO_SHOW_UNITY_ADS) {
            mDailyBonusOffer.setVisibility(View.VISIBLE);
        } else {
            mDailyBonusOffer.setVisibility(View.GONE);
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<MoviesResponse> call = apiService.tb_earn(mQuickstartPreferences.getUserId());
        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                // A reply with no parsed body, such as one with an HTTP error status, goes to
                // onFailure with its status code and shows the same toast.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                List<Movie> offers = response.body().getResults();
                // A null results list leaves the previous offers on screen instead of clearing
                // them.
                if (offers != null) {
                    // Binding the first rows also fills the promoted offer on the recharge tab
                    // (AlbumsAdapter -> ThreeFragment.loadPromotedAd).
                    mAlbumList.clear();
                    mAlbumList.addAll(offers);
                    mAlbumsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                // The callback can arrive after the fragment is detached, when getActivity()
                // returns null; the failure is then dropped without a toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Oops Something went Wrong!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
