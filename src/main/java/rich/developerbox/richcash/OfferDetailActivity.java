/*
 * Shows one offer from the launching Intent's extras, renders its instruction cards, and starts a
 * redirection only after the user confirms a dialog. initRedirection looks up the offer name in
 * the local OfferClickDbHandler. A new offer is stored and reported by submitoffer, whose success
 * "1" calls loadforme; a repeat click, or an install offer whose package is already present, goes
 * straight to loadforme. loadforme builds the link, optionally adding the advertising id that the
 * background task fetched in onCreate, and shows a countdown dialog. It then opens the link in the
 * WebView or an external viewer, chosen by db_web. onPause and onResume dismiss the dialogs.
 */
package rich.developerbox.richcash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rich.developerbox.richcash.Model.MoviesResponse;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.QuickstartPreferences;
import rich.developerbox.richcash.support.RichCashDialogs;
import rich.developerbox.richcash.support.alarms.AlarmReceiver;

public class OfferDetailActivity extends AppCompatActivity {

    ImageView img;
    /**
     * All but img are filled from Intent extras in onCreate and read later by populateCards,
     * updateofferclickdb and loadforme; checking_click "1" marks a click offer, any other value an
     * install offer.
     */
    String name,price,link,imagelink,ins_teat,ins_price,db_detail,db_web,stop_url,credit_rate,checking_click,packagename,ga_id;

    WebView webView;
    /**
     * Set when redirection starts so that onResume, after the user comes back from a browser or
     * another app, dismisses a dialog that is still showing; it is reset only when such a dialog
     * was found.
     */
    boolean dialogDismissAllowed = false;
    /**
     * Seconds left in the redirect countdown; loadforme resets it to 30 and its CountDownTimer
     * decrements it once a second.
     */
    int timer = 30;
    private RichCashDialogs mRichCashDialogs;
    private ProgressDialog pDialog;
    ProgressDialog redirectDialog;
    /**
     * Written by task's onPostExecute; it stays null until that runs, and also when the lookup
     * fails.
     */
    String advertId;
    TextView ribbonText;
    TextView title;
    TextView detailText;

    String user_id;
    Button actionButton;

    /**
     * Created in initRedirection and used by updateofferclickdb, so updateofferclickdb must run
     * after initRedirection has set it.
     */
    OfferClickDbHandler db;
    List<OfferClick> contacts;

    private QuickstartPreferences mQuickstartPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_detail_activity);
        // Started first so the advertising id lookup runs in the background while the screen is
        // built; an AsyncTask instance can be executed only once, which matches one call per
        // activity instance.
        task.execute();
        mRichCashDialogs = new RichCashDialogs(this);
        mQuickstartPreferences = new QuickstartPreferences(this);

        user_id = mQuickstartPreferences.getString("user_id");

        ribbonText = (TextView) findViewById(R.id.tv_offer_detail_ribbon);
        detailText = (TextView) findViewById(R.id.textView2);
        img = (ImageView) findViewById(R.id.iv_offer_icon);
        actionButton = (Button) findViewById(R.id.bt_action_offer_detail);

        webView = (WebView) findViewById(R.id.myweb5L);
        title = (TextView) findViewById(R.id.title);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        // The launching Intent must carry these extras: getExtras() is dereferenced directly, and
        // checking_click, ins_teat, ins_price, db_web, ga_id and stop_url are used later without
        // null checks.
        name = getIntent().getExtras().getString("name");
        price = getIntent().getExtras().getString("price");
        link = getIntent().getExtras().getString("link");
        imagelink = getIntent().getExtras().getString("image_link");
        ins_teat = getIntent().getExtras().getString("ins_teat");
        ins_price = getIntent().getExtras().getString("ins_price");
        db_detail = getIntent().getExtras().getString("db_detail");
        db_web = getIntent().getExtras().getString("db_web");
        stop_url = getIntent().getExtras().getString("stop_url");
        credit_rate = getIntent().getExtras().getString("credit_rate");
        checking_click = getIntent().getExtras().getString("checking_click");
        packagename = getIntent().getExtras().getString("packagename");
        ga_id = getIntent().getExtras().getString("ga_id");

        title.setText(name);
        ribbonText.setText("₹ " + price);
        if (checking_click.equalsIgnoreCase("1")) {
            actionButton.setText("Click");
        } else {
            actionButton.setText("Install");
        }

        Glide.with(this).load(imagelink).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(img);

        StringBuilder builder = new StringBuilder();
        // "$" marks a line break, and the regex also trims whitespace around each break; e.g.
        // "Install$ Open app" gives lines "Install" and "Open app", each shown as "\n► line\n".
        ins_teat = ins_teat.replace("$","\n");
        String[] lines = ins_teat.split("\\s*\\r?\\n\\s*");
        for(String line : lines) {
            builder.append("\n► " + line + "\n");
        }
        String inst = builder.toString();

        // "===" separates steps in both strings; it is turned into a tab so the same trimming
        // split applies. The two arrays are paired by index in populateCards, so ins_price needs
        // at least as many steps as ins_teat.
        String[] instructions = ins_teat.replace("===", "\t").split("\\s*\\r?\\t\\s*");
        String[] instructionPricing = ins_price.replace("===", "\t").split("\\s*\\r?\\t\\s*");
        populateCards(instructions, instructionPricing);
        detailText.setText(inst);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.P_DIALOG_55_MESSAGE_REDIRECT_AN_2));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        // Spinner shown by loadforme; it is not cancelable, so only its Cancel button, the WebView
        // callbacks, onPause or onResume close it.
        redirectDialog = new ProgressDialog(OfferDetailActivity.this);
        redirectDialog.setMessage(getString(R.string.P_DIALOG_55_MESSAGE_REDIRECT_AN_2));
        redirectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        redirectDialog.setIndeterminate(false);
        redirectDialog.setCancelable(false);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Redirection starts only on confirmation: the Callable lets the dialog helper run
                // initRedirection, which returns null to satisfy Callable<Void>.
                mRichCashDialogs.standardWithListnerMethod2("","You will get credit for this offer within <Strong>1 hour</Strong>. ASSURED.",
                        "OK",new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        return initRedirection();
                                    }
                                });

            }
        });

    }

    /**
     * Chooses between recording a new click and redirecting at once. The offer name is trimmed and
     * compared ignoring case with each stored offer, so " Foo " matches a stored "foo".
     */
    private Void initRedirection() {
        dialogDismissAllowed = true;
        db = new OfferClickDbHandler(getApplicationContext());

        contacts = db.getAllContacts();

        // An empty table means this offer was never clicked, so it is recorded and submitted.
        if (contacts.size() == 0) {

            updateofferclickdb();
        } else {

            // The scan does not stop at the first match; any matching row sets the flag to 1.
            int clickedBefore = 0;
            for (int i = 0; i < contacts.size(); i++) {
                OfferClick offerClick = contacts.get(i);

                String trimmedName;
                trimmedName = name.trim();
                if (trimmedName.equalsIgnoreCase(offerClick.getOffer())) {
                    clickedBefore = 1;

                }
            }

            if (clickedBefore == 1) {

                loadforme();

            } else {
                updateofferclickdb();
            }
        }

        return null;
    }

    /**
     * Stamps the click as dd-MM-yyyy HH:mm:ss. Click offers store the constant "wallnut" in the
     * package slot and install offers store the real package; an install offer whose app is
     * already on the device is neither stored nor submitted and goes directly to loadforme.
     */
    private void updateofferclickdb() {
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String dateStart = s.format(cal.getTime());
        //store offer for duplicacy

        if (checking_click.equalsIgnoreCase("1")) {
            db.addContact(new OfferClick(name, "wallnut", "0", dateStart));
            // The redirect happens only after the server answers with success "1" in submitoffer.
            submitoffer(user_id, name);
        } else {

            boolean installed = appInstalledOrNot(packagename);
            if (installed) {
                loadforme();

            } else {
                db.addContact(new OfferClick(name, packagename, "0", dateStart));
                submitoffer(user_id, name);
            }

        }
    }

    /**
     * Tests presence alone: getPackageInfo throws NameNotFoundException for a package that is not
     * installed, and GET_ACTIVITIES only changes what the ignored result would contain.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Inflates one card per instruction, with no parent, and appends it to
     * instructionsContentHolder. Card 0 gets the title Click or Install and the raw first price;
     * later cards take both title and price from a pricing entry shaped like "price(title)".
     */
    private void populateCards(String[] instructions, String[] instructionPricing) {

        String inst;

        LinearLayout contentHolder = (LinearLayout) findViewById(R.id.instructionsContentHolder);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < instructions.length; i++) {
            RelativeLayout cardView = (RelativeLayout) inflater.inflate(R.layout.offer_instruction, null);
            TextView instructionTitle = (TextView) cardView.findViewById(R.id.tv_offer_title);
            TextView instructionPrice = (TextView) cardView.findViewById(R.id.tv_offer_detail_circle);
            TextView instructionDetail = (TextView) cardView.findViewById(R.id.tv_offer_description);
            // Inside one step, ">" starts a new bullet line, trimmed by the same split as above.
            inst = instructions[i].replace(">","\n");
            StringBuilder builder = new StringBuilder();
            String[] lines = inst.split("\\s*\\r?\\n\\s*");
            for(String line : lines) {
                builder.append("► " + line + "\n");
            }
            inst = builder.toString();
            instructionDetail.setText(inst);

            // instructionPricing[i] is indexed without a bounds check, so each instruction needs a
            // matching pricing entry.
            if (i == 0) {
                instructionPrice.setText("₹ " + instructionPricing[i]);
                if (checking_click.equalsIgnoreCase("1")) {
                    instructionTitle.setText("Click");
                } else {
                    instructionTitle.setText("Install");
                }
            }
            if (i > 0) {
                // E.g. "5(Open app)" gives the title "Open app" and the price "5"; with no "(" the
                // price stays empty and the title is the whole entry.
                String title = instructionPricing[i];
                title = getInstructionTitle(title);

                // the price is the text before the '(' of the title
                String price = "";
                // Each "(" overwrites price, so the last one wins: "5(a)(b)" yields the price
                // "5(a)".
                for (int j = 0; j < instructionPricing[i].length(); j++) {
                    if (instructionPricing[i].charAt(j) == '(') {
                        price = instructionPricing[i].substring(0, j);
                    }
                }

                // Only the later cards use a 22sp price; card 0 keeps the layout's size.
                instructionPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

                instructionTitle.setText(title);
                instructionPrice.setText("₹ " + price);
            }
            contentHolder.addView(cardView);
        }
    }

    // returns the text between the last '(' and the last ')', or the whole string if that fails
    private String getInstructionTitle(String s) {
        // first defaults to 0 and last to -1. With no ")" the call substring(1, -1) throws and the
        // catch returns s unchanged. With a ")" but no "(", the result drops the first character:
        // "ab)" gives "b".
        String title = s;
        int counter = 0;
        int first = 0;
        int last = -1;
        while (counter < s.length()) {
            if (s.charAt(counter) == '(') {
                first = counter;
            }
            if (s.charAt(counter) == ')') {
                last = counter;
            }
            counter++;
        }
        try {
            title = title.substring(first + 1, last);
        } catch (Exception e) {
        }
        return title;
    }

    /**
     * Schedules an AlarmReceiver broadcast 480000 ms (8 minutes) from now, carrying the offer
     * name. The random code in 1000–9999 is both an extra and the request code, so separate calls
     * get separate PendingIntents unless the codes collide; on a collision FLAG_UPDATE_CURRENT
     * replaces the extras of the existing one.
     */
    public void alarmgenerator() {

        Random random = new Random();
        int requestCode = random.nextInt(8999) + 1000;
        Intent i = new Intent(this, AlarmReceiver.class);
        i.putExtra("namee", name);
        i.putExtra("random", requestCode);
        PendingIntent pi = PendingIntent.getBroadcast(this, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 480000, pi);

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void backButton(View view) {
        onBackPressed();

    }

    /**
     * getAdvertisingIdInfo blocks, so it runs off the main thread; any of the caught failures
     * leaves idInfo null, the NullPointerException is caught, and the result is null.
     */
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

        String id = null;

        @Override
        protected String doInBackground(Void... arg0) {
            AdvertisingIdClient.Info idInfo = null;
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                id = idInfo.getId();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            return id;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, the same thread on which loadforme later
            // reads advertId.
            advertId = result;

        }
    };

    public void submitoffer(String userid, String name) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<MoviesResponse> call = apiService.offer_table(userid, name);

        call.enqueue(new Callback<MoviesResponse>() {
            @Override
            public void onResponse(Call<MoviesResponse> call, Response<MoviesResponse> response) {
                // A missing body is sent to onFailure so the user sees the same toast. Only
                // success "1" redirects; "2" or any other value leaves the user on this screen.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }

                String success = response.body().getSuccess();

                if (success.equalsIgnoreCase("1")) {

                    loadforme();


                } else if (success.equalsIgnoreCase("2")) {

                }

            }

            @Override
            public void onFailure(Call<MoviesResponse> call, Throwable t) {
                Toast.makeText(OfferDetailActivity.this, "Oops Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });

    }


    class mywebview extends WebChromeClient {

        public void onReceivedError(
                WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Error occured", Toast.LENGTH_LONG).show();
        }


    }

    void loadforme(){

        String newlink;
        // ga_id "1" appends the advertising id as the s3 parameter with "&", so the link must
        // already carry a query string; e.g. "...?a=1" becomes "...?a=1&s3=<id>".
        if(ga_id.equalsIgnoreCase("1")){
            newlink = link+"&s3="+advertId;
        }else {
            newlink = link;
        }

        redirectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        redirectDialog.setIndeterminate(false);

        // setButton replaces the Cancel listener on each call; Cancel only hides the dialog and
        // does not stop a page load.
        redirectDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        redirectDialog.dismiss();

                    }
                });

        // A new redirection starts its own 30 s countdown with the first message.
        timer = 30;
        redirectDialog.setMessage(getString(R.string.P_DIALOG_55_MESSAGE_REDIRECT_AN_2));
        redirectDialog.show();

        // Ticks once a second for 30 s; after ten ticks timer falls from 30 to 20, and from then
        // on the message asks the user to cancel and retry.
        new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long ms) {
                timer--;
                if (timer <= 20) {

                    redirectDialog.setMessage("Not Redirecting... Press cancel and Try Again.");

                }
            }

            @Override
            public void onFinish() {

            }
        }.start();

        // db_web chooses the mode: 1 keeps http(s) pages in the WebView, 2 keeps only stop_url
        // pages with JavaScript on, 3 opens an external viewer, and anything else loads in the
        // WebView with JavaScript and zoom. A non-numeric value makes parseInt throw
        // NumberFormatException.
        final int redirectMode = Integer.parseInt(db_web);

        if (redirectMode == 1) {

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result = false;

                    // Web pages stay inside the WebView; any other scheme is handed to ACTION_VIEW
                    // after the spinner is closed, and a missing handler only shows a toast.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        result = false;
                    } else {
                        result = true;
                        if (redirectDialog != null && redirectDialog.isShowing()) {
                            redirectDialog.dismiss();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Error occured", Toast.LENGTH_LONG).show();
                        }
                    }
                    return result;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The first page that finishes loading closes the spinner.
                    if (redirectDialog != null && redirectDialog.isShowing()) {
                        redirectDialog.dismiss();
                    }
                }

            });

            webView.loadUrl(newlink);

        } else if (redirectMode == 2) {

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result = false;

                    // Only URLs beginning with stop_url stay in the WebView; every other URL, or
                    // every URL when stop_url is empty, goes to an external viewer. This client
                    // never closes the spinner, so onPause or onResume does.
                    if (!(stop_url.isEmpty())) {

                        if (url.startsWith(stop_url) || url.startsWith(stop_url)) {
                            result = false;
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Error occured", Toast.LENGTH_LONG).show();
                            }

                            result = true;

                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Error occured", Toast.LENGTH_LONG).show();
                        }
                        result = true;
                    }
                    return result;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

            });

            webView.loadUrl(newlink);

        } else if (redirectMode == 3) {

            // The link goes to whichever app handles ACTION_VIEW; the spinner stays until onPause
            // runs as that app comes to the front.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(newlink));
            startActivity(intent);
        } else {

            // Default mode: mywebview is set as the chrome client, JavaScript and DOM storage are
            // enabled, and zoom controls are shown.
            webView.loadUrl(newlink);
            webView.setWebChromeClient(new mywebview());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.loadUrl(newlink);

            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDomStorageEnabled(true);

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Both dialogs are closed on leaving so none remains attached once the user has gone to
        // the browser or another app.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if (redirectDialog != null && redirectDialog.isShowing()) {
            redirectDialog.dismiss();
        }

    }

    private int timerCounter = 70;
    private boolean iCantHelp = true;
    @Override
    protected void onResume() {
        super.onResume();
        if (dialogDismissAllowed) {
            if (pDialog != null && pDialog.isShowing()) {
                dialogDismissAllowed = false;
                pDialog.dismiss();

            }
            if (redirectDialog != null && redirectDialog.isShowing()) {
                redirectDialog.dismiss();
                dialogDismissAllowed = false;

            }
        }
    }
}
