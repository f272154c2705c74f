/*
 * Shows the user's transaction history in a list and reloads it from the server each time the
 * screen resumes. The stored balance picks the path. Below 50 it shows a progress dialog for one
 * second and then the no-transactions text, without any request. Otherwise it calls tb_transaction
 * and fills the RecyclerView with a new adapter. Pull-to-refresh stays disabled until a successful
 * load returns at least one transaction; after that a pull reruns the same load.
 */
package rich.developerbox.richcash;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.Transaction;
import rich.developerbox.richcash.support.adapters.TransactionsAdapter;
import rich.developerbox.richcash.support.constants.AnimationProperty;

public class TransactionsActivity extends AppCompatActivity {
    /**
     * Static, so one value is shared by every instance and kept until the next onCreate overwrites
     * it.
     */
    static String user_id = "";
    private QuickstartPreferences mQuickstartPreferences;
    private Toolbar mToolbar;
    private RecyclerView mTransactionRecyclerView;
    private RecyclerView.LayoutManager mTransactionLayoutManager;
    private SwipeRefreshLayout mTransactionsSwiperRefreshLayout;
    public TransactionsAdapter mTransactionsAdapter;
    private ProgressDialog pDialog;
    /**
     * Raw list taken from the response and handed to TransactionsAdapter; each load replaces it.
     */
    private ArrayList mTransactions;
    int bal = 0;
    TextView mTvNoTransactions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        mQuickstartPreferences = new QuickstartPreferences(this);

        user_id = mQuickstartPreferences.getString("user_id","anything");
        // The balance is read only here, defaulting to 10, so a missing value takes the under-50
        // path until the activity is created again.
        bal = mQuickstartPreferences.getInt("userbalance", 10);

        findViewsById();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume reloads the list after returning from another screen, not only when
        // the screen first opens.
        getDataSet();
    }
    private void findViewsById() {
        mTvNoTransactions = (TextView) findViewById(R.id.tv_no_transactions);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTransactionRecyclerView = (RecyclerView) findViewById(R.id.rv_transactions);
        mTransactionsSwiperRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_transactions);
        mTransactionsSwiperRefreshLayout.setColorSchemeColors(Color.BLACK,Color.CYAN,Color.GREEN,Color.RED);
        mTransactionsSwiperRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataSet();
            }
        });
        // Stays disabled until a load returns rows, so the pull gesture cannot start a refresh
        // before any list is shown.
        mTransactionsSwiperRefreshLayout.setEnabled(false);
    }

    private void initMembers(ArrayList<Transaction> transactions){
    }
    private void getDataSet() {
        // Closes the dialog of a load still running (the screen came back, or a pull), since the
        // callbacks dismiss only the newest one.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // Threshold 50: a balance of 49 or less never asks the server. Example: the default of 10
        // takes this branch.
        if(bal<50){
            pDialog = new ProgressDialog(TransactionsActivity.this);
            pDialog.setMessage("Getting Records...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            Handler handler = new Handler();
            // After 1000 ms it shows the no-transactions text and closes whichever dialog pDialog
            // holds at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvNoTransactions.setVisibility(View.VISIBLE);
                    pDialog.dismiss();
                }
            }, 1000);
        }
        else {
            pDialog = new ProgressDialog(TransactionsActivity.this);
            pDialog.setMessage("Getting Records...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<MoviesResponse> call = apiService.tb_transaction(user_id);
            call.enqueue(new Callback<MoviesResponse>() {
                @Override
                public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                    // A null body goes to onFailure, which shows a toast and clears both the
                    // dialog and the pull spinner.
                    if (response.body() == null) {
                        onFailure(call, new Throwable("HTTP " + response.code()));
                        return;
                    }
                    String success = response.body().getSuccess();
                    mTransactions = response.body().getTransResults();
                    // Code 1 hides the empty text, and only when rows exist it enables refresh and
                    // builds a fresh layout manager and adapter. With 1 and an empty list, the
                    // text stays hidden and the list is unchanged. Code 0 shows the empty text.
                    if (success.equalsIgnoreCase("1")) {
                        mTvNoTransactions.setVisibility(View.GONE);
                        if (mTransactions.size() > 0) {
                            mTransactionsSwiperRefreshLayout.setEnabled(true);
                            mTransactionLayoutManager = new LinearLayoutManager(TransactionsActivity.this, LinearLayoutManager.VERTICAL, false);
                            mTransactionsAdapter = new TransactionsAdapter(TransactionsActivity.this, mTransactions, AnimationProperty.translationY);
                            mTransactionRecyclerView.setLayoutManager(mTransactionLayoutManager);
                            mTransactionRecyclerView.setAdapter(mTransactionsAdapter);
                        }
                    } else if (success.equalsIgnoreCase("0")) {
                        showtext();
                    }
                    // The dialog and the pull spinner are cleared for every body that is not null,
                    // including codes other than 0 and 1.
                    pDialog.dismiss();
                    mTransactionsSwiperRefreshLayout.setRefreshing(false);
                }
                @Override
                public void onFailure(Call<MoviesResponse> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Oops Something went wrong!", Toast.LENGTH_LONG).show();
                    pDialog.dismiss();
                    mTransactionsSwiperRefreshLayout.setRefreshing(false);
                }
            });
        }
    }
    public void showtext(){
        mTvNoTransactions.setVisibility(View.VISIBLE);
    }
    /**
     * Takes a View so it can serve as a click handler, and passes the press to the standard back
     * behaviour.
     */
    public void backButton(View view) {
        super.onBackPressed();
    }
}
