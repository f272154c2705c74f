/*
 * Shows a form where the user picks a query type from a spinner, enters an email address and a
 * message, and sends them with the stored user id to the server through Retrofit. onCreateView
 * wires the screen in a fixed order: members and preferences, then views, listeners, the spinner
 * adapter, and last the email suggestions from default shared preferences. A click on the view
 * with id bt_action_main_activity runs sendMail, which validates the fields, sends the query and
 * adds a new email address to a semicolon-joined list offered as autocomplete suggestions later.
 */
package rich.developerbox.richcash.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.R;
import rich.developerbox.richcash.TabActivity;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.RichCashDialogs;
import rich.developerbox.richcash.support.SquareImageView;
import rich.developerbox.richcash.support.adapters.AutoCompleteAdapter;
import rich.developerbox.richcash.support.adapters.QueryTypeAdapter;
import rich.developerbox.richcash.support.constants.QUERY_TYPE;

public class FourFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Key in default shared preferences under which past email addresses are kept as one string,
     * each followed by a semicolon.
     */
    private static final String PREVIOUS_EMAIL_ID = "PREVIOUS_EMAIL_ID";
    /**
     * Id read from QuickstartPreferences in initMembers and sent with every query.
     */
    String user_id;
    /**
     * Addresses split from the stored string and shown by the autocomplete; also checked so an
     * address already present is not stored again.
     */
    private List<String> mSuggestionsForAdapter;
    /**
     * Working list for rebuilding the stored string; each entry carries its trailing semicolon.
     */
    private List<String> mSuggestionsForStoring;
    private View mRootView;
    private ProgressDialog pDialog;
    private Spinner mSpQueryType;
    private AutoCompleteTextView mActEmailAddress;
    private EditText mEtMessage;
    private SquareImageView mSvEmailIconOff;
    private SquareImageView mSvMessageLabelOff;
    private SquareImageView mSvEmailIconOn;
    private SquareImageView mSvMessageLabelOn;
    private QueryTypeAdapter mQueryTypeAdapter;
    private SharedPreferences mSharedPreferences;
    private boolean mEmailExists;
    private Context mContext;
    private QUERY_TYPE mQuery_type;
    private String mEmailId;
    private String mMessage;
    /**
     * Subject text derived from the selected query type; starts as the text for index 0 so
     * validation works before any selection.
     */
    private String mSubject;
    private String mSendStatus;
    private QuickstartPreferences mQuickstartPreferences;
    private RichCashDialogs mRichCashDialogs;
    public FourFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_four, container, false);

        // Order matters: setAdapters needs the adapter from initMembers and the spinner from
        // findViewsById, and setupEmailIdFetch needs the preferences and the autocomplete view set
        // up by the earlier steps.
        initMembers();
        findViewsById(mRootView);
        setListners();
        setAdapters();
        setupEmailIdFetch(mSharedPreferences);
        return mRootView;
    }


    /**
     * Shows a non-cancelable progress dialog, enqueues the tb_query call with user_id and the
     * given values, and handles the reply on the callback: success code 1 shows the success
     * dialog, 2 shows the error dialog, and any other code just closes the progress dialog.
     */
    public void sendQuery(final String email, final String sub, final String message) {


        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Sending...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<MoviesResponse> call = apiService.tb_query(user_id, email, sub, message);

        call.enqueue(new Callback<MoviesResponse>() {
            @Override
                            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                                // A reply without a parsed body, as Retrofit gives for an error
                                // status, is routed to onFailure with the HTTP code so the
                                // progress dialog still closes.
                                if (response.body() == null) {
                                    onFailure(call, new Throwable("HTTP " + response.code()));
                                    return;
                                }

                                String success = response.body().getSuccess();

                                if (success.equalsIgnoreCase("1")) {
                                    mRichCashDialogs.standard("", getString(R.string.message_success), "OK", true);

                                } else if (success.equalsIgnoreCase("2")) {
                                    mRichCashDialogs.standard("", getString(R.string.something_went_wrong), "OK", true);
                                }
                                pDialog.dismiss();
                            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                Toast.makeText(mContext, "Oops Something Went Wrong!", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        });

        // Inputs are cleared right after enqueueing, before any reply arrives, so the sent values
        // live only in the call.
        mActEmailAddress.setText("");
        mEtMessage.setText("");

    }

    /**
     * Sets up the email address suggestions from the ids stored in the shared preferences
     *
     * @param sharedPreferences - The shared preferences in which the details are going to be stored
     */
    private void setupEmailIdFetch(SharedPreferences sharedPreferences) {
        // Does nothing when the key is absent, leaving any earlier adapter in place; otherwise it
        // splits the stored string on semicolons and installs a fresh adapter, e.g. one;two; gives
        // two suggestions because split drops trailing empty strings.
        if (sharedPreferences.contains(PREVIOUS_EMAIL_ID)) {
            String ids = sharedPreferences.getString(PREVIOUS_EMAIL_ID, "someone@example.com");
            mSuggestionsForAdapter = new ArrayList<String>(Arrays.asList(ids.split(";")));
            System.out.println("** adapterIds: " + mSuggestionsForAdapter);
            mActEmailAddress.setAdapter(new AutoCompleteAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, mSuggestionsForAdapter, getActivity().getLayoutInflater()));
        }
        System.out.println("EMAIL SET");
    }

    /**
     * Initialises the members of the Fragment
     */
    private void initMembers() {
        // mContext must be set before the lines below, since the preference helper, dialogs and
        // adapter are built from it.
        mContext = getContext();
        mQuickstartPreferences= new QuickstartPreferences(mContext);
        user_id = mQuickstartPreferences.getString("user_id","anything");
        mRichCashDialogs=new RichCashDialogs(mContext);
        mQueryTypeAdapter = new QueryTypeAdapter(mContext);
        mSubject = QUERY_TYPE.getQueryTypeById(0);
        mEmailExists = false;
        mSuggestionsForStoring = new ArrayList<>();
        mSuggestionsForAdapter = new ArrayList<>();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }


    /**
     * Finds the views by their respective resource id
     *
     * @param rootView - The root view of the layout
     */
    private void findViewsById(View rootView) {
        mSpQueryType = (Spinner) rootView.findViewById(R.id.sp_query_type);
        mActEmailAddress = (AutoCompleteTextView) rootView.findViewById(R.id.act_email_address);
        mEtMessage = (EditText) rootView.findViewById(R.id.et_message);
        mSvEmailIconOff = (SquareImageView) rootView.findViewById(R.id.sv_email_icon_off);
        mSvMessageLabelOff = (SquareImageView) rootView.findViewById(R.id.sv_message_icon_off);
        mSvEmailIconOn = (SquareImageView) rootView.findViewById(R.id.sv_email_icon_on);
        mSvMessageLabelOn = (SquareImageView) rootView.findViewById(R.id.sv_message_icon_on);
    }

    /**
     * Sets listeners to any widget
     */
    private void setListners() {
        // The fragment itself receives spinner selections to keep mSubject and mQuery_type
        // current.
        mSpQueryType.setOnItemSelectedListener(this);
        mActEmailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus swaps the on and off email icons so only one of the pair is visible at a
                // time.
                if (hasFocus) {
                    mSvEmailIconOn.setVisibility(View.VISIBLE);
                    mSvEmailIconOff.setVisibility(View.INVISIBLE);
                } else {
                    mSvEmailIconOn.setVisibility(View.INVISIBLE);
                    mSvEmailIconOff.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mSvMessageLabelOn.setVisibility(View.VISIBLE);
                    mSvMessageLabelOff.setVisibility(View.INVISIBLE);
                } else {
                    mSvMessageLabelOn.setVisibility(View.INVISIBLE);
                    mSvMessageLabelOff.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets adapters to any widget
     */
    private void setAdapters() {
        mSpQueryType.setAdapter(mQueryTypeAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the bt_action_main_activity id triggers sending; clicks from other views fall
        // through with no effect.
        switch (v.getId()){
            case R.id.bt_action_main_activity:
                sendMail();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is used directly as the index into QUERY_TYPE.getQueryType() and as
        // the id for the subject text.
        mQuery_type = QUERY_TYPE.getQueryType()[position];
        mSubject = QUERY_TYPE.getQueryTypeById(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, falls back to QUERY and the subject for index 0.
        mQuery_type = QUERY_TYPE.QUERY;
        mSubject = QUERY_TYPE.getQueryTypeById(0);
    }

    private String validateData() {
        mEmailId = mActEmailAddress.getText().toString();
        mMessage = mEtMessage.getText().toString();
        // Checks run in order and the first hit wins: email, subject and message all empty gives
        // the general error; otherwise an address that fails the regex gives the invalid-mail
        // text; then an empty subject, then an empty message; if none applies the success text is
        // returned. For example, a matching address with an empty message returns
        // message_empty_message.
        return (mEmailId.isEmpty() && mSubject.isEmpty() && mMessage.isEmpty()) ?
                getResources().getString(R.string.message_error) : emailValidation(mEmailId) ? mContext.getResources().getString(R.string.message_invalid_mail) : mSubject.isEmpty() ?
                getResources().getString(R.string.message_empty_subject) : mMessage.isEmpty() ?
                getResources().getString(R.string.message_empty_message) : getResources().getString(R.string.message_success);
    }

    /**
     * Sends the mail if fields are validated
     */
    private void sendMail() {
        // validateData reports its result as a string resource, so success is recognised by
        // comparing against the message_success text.
        mSendStatus = validateData();
        if (mSendStatus.equals(getResources().getString(R.string.message_success))) {

            sendQuery(mEmailId, mSubject, mMessage);


            // The address is stored right after the send is enqueued, whatever the server later
            // replies.
            storeCurrentEmailIDForPrefetch();
        } else {
            // Errors are shown in a Snackbar anchored to the activity's static action button.
            Snackbar.make(TabActivity.sBtAction, mSendStatus, Snackbar.LENGTH_SHORT)
                    .setAction("Action", null).show();
        }

    }

    /**
     * Stores the email id in the shared preferences to prefetch it the next time
     */
    private void storeCurrentEmailIDForPrefetch() {
        mEmailExists = false;
        // A suggestion equal to the current address ends the method without storing anything.
        for (int i = 0; i < mSuggestionsForAdapter.size(); i++) {
            if (mSuggestionsForAdapter.get(i).equals(mEmailId)) {
                mEmailExists = true;
                return;
            }
        }
        if (!mEmailExists) {
            if (mSharedPreferences.contains(PREVIOUS_EMAIL_ID)) {
                String ids = mSharedPreferences.getString(PREVIOUS_EMAIL_ID, "someone@example.com");
                System.out.println("** id: " + ids);
                // Rebuilds the working list from the stored string, re-adding each semicolon that
                // split removed; e.g. stored one;two; plus new address three ends up saved as
                // one;two;three;.
                mSuggestionsForStoring = new ArrayList<String>(Arrays.asList(ids.split(";")));
                for (int i = 0; i < mSuggestionsForStoring.size(); i++) {
                    mSuggestionsForStoring.set(i, mSuggestionsForStoring.get(i) + ";");
                }
            }
            mSuggestionsForStoring.add(mEmailId + ";");
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : mSuggestionsForStoring) {
                stringBuilder.append(s);
            }
            mSharedPreferences.edit().putString(PREVIOUS_EMAIL_ID, stringBuilder.toString()).apply();
            // Reinstalls the adapter so the address just saved appears as a suggestion without
            // reopening the screen.
            setupEmailIdFetch(mSharedPreferences);
        }
    }


    /**
     * Validates the input Email ID
     *
     * @param emailID - The email id which need to be validated
     * @return   - True if the email id does not match the pattern else false
     */
    private boolean emailValidation(String emailID) {
        // Returns true when the address does not match the email_regex resource; any thrown
        // exception is swallowed and yields false, which validateData treats as a matching
        // address.
        try {
            boolean matches = emailID.matches(mContext.getString(R.string.email_regex));
            System.out.println(emailID + matches);
            if (!matches) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }
}
