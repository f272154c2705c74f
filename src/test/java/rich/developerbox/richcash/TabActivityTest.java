/*
 * Tests the tabs screen against a stub server for each user made by newUser. The four pages are
 * reached through TabActivity's static FRAGMENT_1 to FRAGMENT_4 and the shared static action
 * button sBtAction, which the helpers fill and press. The checks cover balance and badge display,
 * offer lists, referrals and sharing, recharges with their balance rules, support queries with
 * e-mail suggestions, HTTP failures, and surviving pause, resume and recreation. Results are read
 * both from the screen and from the server's rows, through last.
 */
package rich.developerbox.richcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rich.developerbox.richcash.support.QuickstartPreferences;

public class TabActivityTest extends UserTestBase {

    /** Balance from tb_getbalance on the transactions button, tab and action buttons, unread badge. */
    @Test
    public void tabsShowBalanceTabsAndBadge() throws Exception {
        newUser(63);
        DatabaseHandler db = new DatabaseHandler(app);
        db.addContact(new Contact(1, "read", "01-01-2024 10:00:00", "1", "1"));
        db.addContact(new Contact(2, "unread a", "01-01-2024 11:00:00", "1", "0"));
        db.addContact(new Contact(3, "unread b", "01-01-2024 12:00:00", "1", "0"));
        TabActivity a = startTabs();
        // The balance reaches the screen after the balance request returns, so the test waits for
        // it. The format is the rupee sign, two spaces, then the amount.
        waitFor(() -> text(a, R.id.tv_transactions_btn).equals("₹  63"));
        assertEquals("2", text(a, R.id.tv_notification_count));
        String[] actions = {"REFER", "RECHARGE", "SEND"};
        int[] tabIds = {R.id.tv_referral_btn, R.id.tv_recharge_btn, R.id.tv_support_btn};
        // Tapping the referral, recharge and support tabs selects pager pages 1 to 3 and relabels
        // the one shared action button each time.
        for (int i = 0; i < 3; i++) {
            a.findViewById(tabIds[i]).performClick();
            idle(500);
            assertEquals(i + 1, ((ViewPager) a.findViewById(R.id.container)).getCurrentItem());
            assertEquals(actions[i], TabActivity.sBtAction.getText().toString());
        }
        a.findViewById(R.id.tv_offers_btn).performClick();
        idle(500);
        // The offers page hides the action button entirely.
        assertEquals(View.GONE, TabActivity.sBtAction.getVisibility());
        a.findViewById(R.id.tv_transactions_btn).performClick();
        assertEquals(TransactionsActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** Offers from tb_earn, tap -> offer detail, promoted offer on the recharge tab, Daily BONUS -> video ads. */
    @Test
    public void offersOpenDetailPromotedOfferAndDailyBonus() throws Exception {
        newUser(10);
        startTabs();
        RecyclerView list = (RecyclerView) TabActivity.FRAGMENT_1.getView().findViewById(R.id.rv_offers);
        // Waits for all four offers in the adapter and for more than one row laid out, so child 0
        // is a real row.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 1);
        assertEquals("Cash Quiz", text(list.getChildAt(0), R.id.tv_offer_name));
        list.getChildAt(0).performClick();
        Intent detail = nextActivity();
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.example.com/quiz?src=richcash", detail.getStringExtra("link"));
        // The recharge page carries one promoted offer.
        View promoted = TabActivity.FRAGMENT_3.getView().findViewById(R.id.offer_container);
        assertEquals("News Daily", text(promoted, R.id.tv_offer_name));
        promoted.performClick();
        assertEquals("News Daily", nextActivity().getStringExtra("name"));
        View bonus = TabActivity.FRAGMENT_1.getView().findViewById(R.id.daily_bonus_offer);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        assertEquals("Daily BONUS", text(bonus, R.id.tv_offer_name));
        bonus.performClick();
        assertEquals(UnityRewardActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** The Daily BONUS entry hides once the balance reaches MAX_BALANCE_TO_SHOW_UNITY_ADS. */
    @Test
    public void dailyBonusHiddenAtMaxBalance() throws Exception {
        // Sets the balance both on the server and locally, so neither source is below the limit.
        newUser(QuickstartPreferences.MAX_BALANCE_TO_SHOW_UNITY_ADS);
        prefs.saveUserBalance(QuickstartPreferences.MAX_BALANCE_TO_SHOW_UNITY_ADS);
        startTabs();
        assertEquals(View.GONE, TabActivity.FRAGMENT_1.getView().findViewById(R.id.daily_bonus_offer).getVisibility());
    }

    /** Referral counts from referral_status; REFER -> dialog with the ref id -> share intent. */
    @Test
    public void referralCountsAndShare() throws Exception {
        String user = newUser(10);
        String refId = server.user(user).get("ref_id");
        // Calling the referral endpoint with the ref id and then registering a new user on another
        // device is what yields one referral worth 5.
        new URL("http://127.0.0.1:" + server.port() + "/referral/refer_table.php?ReferralId=" + refId).openStream().close();
        post("user_registration.php", "mobile_id", "dev-" + user, "user_id", newId(), "password", "pw");
        TabActivity a = startTabs();
        View page = TabActivity.FRAGMENT_2.getView();
        waitFor(() -> text(page, R.id.tv_no_of_referrals).equals("1") && text(page, R.id.tv_earned_from_referral_amount).equals("5"));
        // The share step needs the ref id to be saved locally first.
        waitFor(() -> refId.equals(prefs.getString("ref_id")));
        a.findViewById(R.id.tv_referral_btn).performClick();
        TabActivity.sBtAction.performClick();
        assertTrue(dialogText().endsWith("= " + refId));
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        // The started intent is a chooser, and the actual share intent sits inside it as
        // EXTRA_INTENT.
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("ReferralId=" + refId));
    }

    /** Recharge -> success dialog; the server deducts and records it; the tabs balance drops. */
    @Test
    public void rechargeDeductsOnServerAndTabs() throws Exception {
        String user = newUser(120);
        TabActivity a = startTabs();
        waitFor(() -> prefs.getUserBalance() == 120);
        a.findViewById(R.id.tv_recharge_btn).performClick();
        recharge("9876543210", "Airtel", "50");
        waitFor(() -> dialogText().equals(app.getString(R.string.recharge_message)));
        // The server balance drops from 120 by the 50 recharged, leaving 70.
        assertEquals("70", server.user(user).get("balance"));
        Map<String, String> row = last("recharges", user);
        assertEquals(Arrays.asList("9876543210", "Airtel", "Prepaid Mobile", "50"),
                Arrays.asList(row.get("mobile_no"), row.get("operator"), row.get("rechargefor"), row.get("amount")));
        waitFor(() -> text(a, R.id.tv_transactions_btn).equals("₹  70"));
        assertEquals(70, prefs.getUserBalance());
    }

    /** Minimum-balance (49 and under) and over-balance recharges are refused with their messages, nothing sent. */
    @Test
    public void rechargeBalanceChecks() throws Exception {
        String user = localBalance(49);
        TabActivity a = startTabs();
        a.findViewById(R.id.tv_recharge_btn).performClick();
        recharge("9876543210", "Airtel", "10");
        // The two messages show a minimum of 50: a balance of 49 needs ₹1 more, and a balance of
        // 30 needs ₹20 more.
        assertEquals("You just need ₹1 more to recharge using RichCash.", dialogText());
        prefs.saveUserBalance(30);
        recharge("9876543210", "Airtel", "10");
        assertTrue(dialogText().startsWith("You just need ₹20 more to recharge"));
        prefs.saveUserBalance(50);
        recharge("9876543210", "Airtel", "60");
        // A balance of 50 with 60 requested exceeds the balance.
        assertEquals(app.getString(R.string.error_less_than_balance), dialogText());
        idle(1000);
        // After a second of idling, no recharge row exists for this user, so none of the three
        // attempts was sent.
        assertEquals(null, last("recharges", user));
    }

    /** A blank recharge field is refused with its message. */
    @Test
    public void rechargeBlankFieldMessage() throws Exception {
        localBalance(100);
        TabActivity a = startTabs();
        a.findViewById(R.id.tv_recharge_btn).performClick();
        // An operator of one space counts as blank.
        recharge("9876543210", " ", "10");
        assertEquals(app.getString(R.string.error_operator), dialogText());
    }

    /** Each recharge type (RECHARGE_TYPE) restores the fields last used with it. */
    @Test
    public void rechargeFieldsRestoredPerType() throws Exception {
        localBalance(50);
        TabActivity a = startTabs();
        a.findViewById(R.id.tv_recharge_btn).performClick();
        recharge("9876543210", "Airtel", "60");
        View page = TabActivity.FRAGMENT_3.getView();
        // Switching type to DTH and back must restore each type's own three fields and its title.
        page.findViewById(R.id.siv_dth).performClick();
        recharge("DTH42", "Tata Sky", "70");
        page.findViewById(R.id.siv_prepaid_mobile).performClick();
        assertEquals(Arrays.asList("9876543210", "Airtel", "60", "Prepaid Mobile"), rechargeFields(page));
        page.findViewById(R.id.siv_dth).performClick();
        assertEquals(Arrays.asList("DTH42", "Tata Sky", "70", "DTH"), rechargeFields(page));
    }

    /** Validation snackbars, then send -> tb_query recorded -> success dialog; the address is suggested later. */
    @Test
    public void supportQuerySentAndSuggested() throws Exception {
        String user = newUser(10);
        TabActivity a = startTabs();
        a.findViewById(R.id.tv_support_btn).performClick();
        query("", "");
        // Snackbar text sits in the window's view tree, so shows searches the whole decor view for
        // it.
        waitFor(() -> shows(a.getWindow().getDecorView(), app.getString(R.string.message_invalid_mail)));
        query("alice@example.com", "");
        waitFor(() -> shows(a.getWindow().getDecorView(), app.getString(R.string.message_empty_message)));
        query("alice@example.com", "Where is my recharge?");
        waitFor(() -> dialogText().equals(app.getString(R.string.message_success)));
        Map<String, String> row = last("queries", user);
        assertEquals(Arrays.asList("alice@example.com", "Query", "Where is my recharge?"),
                Arrays.asList(row.get("email_id"), row.get("subject"), row.get("message")));
        // The address sent once is now offered for "ali".
        assertEquals(Arrays.asList("alice@example.com"), suggestions("ali"));
    }

    /** E-mail suggestions match ignoring case, those starting with the typed text first. */
    @Test
    public void emailSuggestionsFiltering() throws Exception {
        newUser(10);
        TabActivity a = startTabs();
        a.findViewById(R.id.tv_support_btn).performClick();
        sent("malice@example.org");
        sent("alice@example.com");
        sent("bob@example.com");
        // Matching ignores case, so "ALICE" finds both addresses. The one starting with alice
        // comes first, and bob's is left out.
        assertEquals(Arrays.asList("alice@example.com", "malice@example.org"), suggestions("ALICE"));
    }

    /** An address sent again does not stop later new addresses from being suggested. */
    @Test
    public void emailSuggestionsAfterRepeatedAddress() throws Exception {
        newUser(10);
        TabActivity a = startTabs();
        a.findViewById(R.id.tv_support_btn).performClick();
        sent("alice@example.com");
        sent("alice@example.com");
        sent("bob@example.com");
        assertEquals(Arrays.asList("bob@example.com"), suggestions("bob"));
    }

    /** A recharge, query or offers refresh answered with an HTTP error closes its progress dialog and shows the failure toast, also after the tabs closed. */
    @Test
    public void rechargeAndQueryHttpErrors() throws Exception {
        localBalance(100);
        TabActivity a = startTabs();
        repliesIn();
        useFailingServer();
        a.findViewById(R.id.tv_recharge_btn).performClick();
        recharge("9876543210", "Airtel", "50");
        // The recharge and query paths show differently capitalised failure toasts, and the test
        // checks each exact text.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Oops Something went Wrong!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_support_btn).performClick();
        query("alice@example.com", "Hello");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Oops Something Went Wrong!", ShadowToast.getTextOfLatestToast());
        TabActivity.sReturningFromURA = true;
        // Resuming with sReturningFromURA set exercises the offers refresh that the docstring
        // includes.
        tabs.pause().resume();
        a.findViewById(R.id.tv_recharge_btn).performClick();
        recharge("9876543210", "Airtel", "50");
        // The tabs are destroyed right after the recharge is sent, so its failing reply arrives
        // after they have closed. The test passes as long as nothing throws.
        tabs.pause().stop().destroy();
        tabs = null;
        repliesIn();
    }

    /** A referral count of five or more characters shows at the layout's 40sp / 1.25, however often the tab resumes. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void longReferralCountShrinksOnce() throws Exception {
        newUser(10);
        startTabs();
        repliesIn();
        // The resume is done twice, so a shrink that compounded on each resume would fail the size
        // check.
        TabActivity.sReferralCount = "12345";
        tabs.pause().resume().pause().resume();
        TextView count = (TextView) TabActivity.FRAGMENT_2.getView().findViewById(R.id.tv_no_of_referrals);
        // The static count is reset before the asserts so a failure cannot leave "12345" for later
        // tests.
        TabActivity.sReferralCount = "0";
        assertEquals("12345", count.getText().toString());
        // At xhdpi, 1 sp is 2 px, so the layout's 40sp is 80 px, and 80 / 1.25 = 64 px.
        assertEquals(80 / 1.25f, count.getTextSize(), 0.5f);
    }

    /** A list of one offer is shown (no promoted offer to fill from it). */
    @Test
    public void singleOfferListed() throws Exception {
        newUser(10);
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/offers.tsv"));
        lines.removeIf(l -> l.startsWith("#"));
        // Keeps the first two non-comment lines of the offers file, which must list exactly one
        // offer. The finally block restores the full file for later tests.
        Path one = Files.write(Files.createTempFile("offers", ".tsv"), lines.subList(0, 2));
        one.toFile().deleteOnExit();
        server.configure("--offers", one.toString());
        try {
            startTabs();
            RecyclerView list = (RecyclerView) TabActivity.FRAGMENT_1.getView().findViewById(R.id.rv_offers);
            waitFor(() -> list.getChildCount() == 1);
            assertEquals("Cash Quiz", text(list.getChildAt(0), R.id.tv_offer_name));
        } finally {
            server.configure("--offers", "stubs/server/offers.tsv");
        }
    }

    /** HTTP errors on the balance, referral and daily bonus calls show their message; the bonus dialog closes. */
    @Test
    public void httpErrorsShowMessages() throws Exception {
        newUser(10);
        TabActivity a = startTabs();
        waitFor(() -> text(a, R.id.tv_transactions_btn).equals("₹  10"));
        useFailingServer();
        // Both calls are made directly after the switch to the failing server, so each of them
        // fails.
        a.getbalance();
        a.fetchReferralStatus();
        waitFor(() -> "Oops, Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Setting the daily_bonus flag makes the next resume show the bonus dialog, and its OK
        // sends the failing request.
        prefs.saveInt("daily_bonus", 1);
        tabs.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        waitFor(() -> "Oops! Something went wrong. We're checking.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Back from another screen each receiver is registered once; after a rotation the action button still recharges. */
    @Test
    public void returnAndRotationKeepRecharge() throws Exception {
        String user = localBalance(120);
        startTabs();
        tabs.pause().resume();
        // Exactly one recharge receiver remains after the pause and resume.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(QuickstartPreferences.BroadCastRecharge)).size());
        // Recreating acts like a rotation. The new screen is taken from tabs.get(), because the
        // old instance is gone.
        tabs.recreate();
        tabs.get().findViewById(R.id.tv_recharge_btn).performClick();
        recharge("9876543210", "Airtel", "50");
        waitFor(() -> dialogText().equals(app.getString(R.string.recharge_message)));
        assertEquals("50", last("recharges", user).get("amount"));
    }

    /** A user whose balance, server and stored, is the given one. */
    private String localBalance(int balance) throws Exception {
        String user = newUser(balance);
        // Setting balancesaved to 1 with a stored balance makes the local value match the server's
        // from the start.
        prefs.saveInt("balancesaved", 1);
        prefs.saveUserBalance(balance);
        return user;
    }

    private static void recharge(String account, String operator, String amount) {
        View page = TabActivity.FRAGMENT_3.getView();
        ((EditText) page.findViewById(R.id.et_ac_number)).setText(account);
        ((EditText) page.findViewById(R.id.et_operator)).setText(operator);
        ((EditText) page.findViewById(R.id.et_recharge_amount)).setText(amount);
        // The shared action button acts on whichever page is selected, so callers select the
        // recharge tab first.
        TabActivity.sBtAction.performClick();
    }

    private static List<String> rechargeFields(View page) {
        return Arrays.asList(text(page, R.id.et_ac_number), text(page, R.id.et_operator),
                text(page, R.id.et_recharge_amount), text(page, R.id.tv_recharge_title));
    }

    private static void query(String email, String message) {
        View page = TabActivity.FRAGMENT_4.getView();
        ((EditText) page.findViewById(R.id.act_email_address)).setText(email);
        ((EditText) page.findViewById(R.id.et_message)).setText(message);
        TabActivity.sBtAction.performClick();
    }

    private static void sent(String email) throws Exception {
        query(email, "Hello");
        waitFor(() -> dialogText().equals(RuntimeEnvironment.getApplication().getString(R.string.message_success)));
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static List<String> suggestions(String typed) throws Exception {
        ListAdapter adapter = ((android.widget.AutoCompleteTextView) TabActivity.FRAGMENT_4.getView()
                .findViewById(R.id.act_email_address)).getAdapter();
        // A one-element array lets the filter's callback lambda set a flag, because lambdas cannot
        // assign local variables.
        boolean[] done = {false};
        ((Filterable) adapter).getFilter().filter(typed, count -> done[0] = true);
        // Filtering finishes asynchronously, so the adapter is read only after the callback has
        // run.
        waitFor(() -> done[0]);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Unlike ManualRun's holding, the text must match exactly with no trimming, and the result
        // is only true or false.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> last(String table, String user) {
        // reduce keeps the last matching row in server order, and null comes back when the user
        // has none.
        return server.rows(table).stream().filter(r -> user.equals(r.get("user_id"))).reduce((x, y) -> y).orElse(null);
    }
}
