/*
 * Drives TransactionsActivity under Robolectric against the stub backend, with users and recharges
 * created through UserTestBase. Each test sets a server balance with newUser, seeds recharges by
 * posting to tb_recharge.php, then fixes the local balance in prefs, which decides whether the
 * screen asks the server at all. Replies arrive asynchronously, so assertions wait with waitFor or
 * idle.
 */
package rich.developerbox.richcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TransactionsActivityTest extends UserTestBase {

    /** With a balance of 50 or more, the recharges from tb_transaction are listed, newest first. */
    @Test
    public void listsRechargesFromServer() throws Exception {
        String user = newUser(100);
        post("tb_recharge.php", "user_id", user, "recharge_for", "DTH", "mobile_no", "DTH42", "carrier", "Tata Sky", "amount", "30");
        post("tb_recharge.php", "user_id", user, "recharge_for", "Prepaid Mobile", "mobile_no", "9876543210", "carrier", "Airtel", "amount", "20");
        // The screen checks this local balance, not the server's 100, and 50 is the lowest value
        // that still lists.
        prefs.saveUserBalance(50);
        TransactionsActivity a = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_transactions);
        // Rows appear only after the server's reply is handled, hence the wait for exactly two
        // children.
        waitFor(() -> list.getChildCount() == 2);
        // Row 0 holds the second recharge posted, so the newest is on top.
        assertEquals("9876543210", text(list.getChildAt(0), R.id.tv_transaction_account_no));
        assertEquals("Tata Sky", text(list.getChildAt(1), R.id.tv_transaction_operator_name));
        // The ribbon shows the amount with a rupee sign, so "30" becomes "₹30".
        assertEquals("₹30", text(list.getChildAt(1), R.id.tv_transaction_ribbon));
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_transactions).getVisibility());
    }

    /** "no transactions" under a balance of 50 (nothing asked) and when the server has none ("0"). */
    @Test
    public void noTransactions() throws Exception {
        String user = newUser(100);
        post("tb_recharge.php", "user_id", user, "recharge_for", "DTH", "mobile_no", "DTH42", "carrier", "Tata Sky", "amount", "30");
        // 49 is one below the threshold, so no request is made and no adapter is ever set.
        prefs.saveUserBalance(49);
        TransactionsActivity a = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_transactions).getVisibility());
        assertEquals(null, ((RecyclerView) a.findViewById(R.id.rv_transactions)).getAdapter());
        // A fresh user with no recharges replaces the first as this device's user.
        newUser(10);
        prefs.saveUserBalance(50);
        TransactionsActivity b = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        waitFor(() -> b.findViewById(R.id.tv_no_transactions).getVisibility() == View.VISIBLE);
    }

    /** An HTTP error shows the failure message and closes the dialog. */
    @Test
    public void httpErrorShowsMessage() throws Exception {
        newUser(100);
        prefs.saveUserBalance(50);
        useFailingServer();
        Robolectric.buildActivity(TransactionsActivity.class).setup();
        waitFor(() -> "Oops Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
