package rich.developerbox.richcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rich.developerbox.richcash.support.SharedPref;

public class UnityRewardActivityTest extends AppTestBase {
    private static int sUsers;
    private ActivityController<UnityRewardActivity> screen;
    private SharedPref ads;
    private String user;

    @Before
    public void registeredWithBalance() {
        user = registeredUser("96" + (10000000 + (System.nanoTime() / 1000) % 9000000) + (sUsers++ % 10), "pw");
        prefs.saveUserBalance(10);
        ads = new SharedPref(app);
    }

    @After
    public void close() {
        System.clearProperty("unityads.nofill");
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** A watched Unity ad (COMPLETED) credits Rs.1 (videobal), shows the new balance and retires its button. */
    @Test
    public void watchedAdCreditsBalance() throws Exception {
        open();
        view(R.id.ll_offer_1).performClick();
        waitFor(() -> shownBalance().equals("₹ 11"));
        assertEquals("11", server.user(user).get("balance"));
        assertEquals(View.INVISIBLE, view(R.id.ll_offer_1).getVisibility());
    }

    /** The third ad seen today shows the timer to midnight and arms the video reminder alarm. */
    @Test
    public void allThreeSeenShowsTimer() throws Exception {
        ads.setAdWatchedTime("Ad_One", System.currentTimeMillis());
        ads.setAdWatchedTime("Ad_Two", System.currentTimeMillis());
        open();
        view(R.id.ll_offer_3).performClick();
        waitFor(() -> view(R.id.timerLayout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) view(R.id.tv_timer)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("11", server.user(user).get("balance"));
        assertEquals(1, prefs.getInt("unity_video_alarm_status"));
    }

    /** At the balance barrier an ad button only says "Try again later!" and no ad is counted. */
    @Test
    public void balanceAtBarrierRefused() {
        prefs.saveUserBalance(47);
        open();
        view(R.id.ll_offer_1).performClick();
        idle(1000);
        assertEquals("Try again later!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ads.getAdWatchedTime("Ad_One"));
        assertEquals(View.VISIBLE, view(R.id.ll_offer_1).getVisibility());
    }

    /** When Unity reports no fill, the AdMob interstitial is shown instead and closing it credits the ad. */
    @Test
    public void noUnityFillFallsBackToAdMob() throws Exception {
        System.setProperty("unityads.nofill", "true");
        open();
        view(R.id.ll_offer_2).performClick();
        waitFor(() -> shownBalance().equals("₹ 11"));
        assertEquals("11", server.user(user).get("balance"));
        assertFalse(ads.getUnityFillRate());
    }

    /** A credit left pending is sent on the next open. */
    @Test
    public void pendingCreditSentOnOpen() throws Exception {
        ads.setPendingBalance(2);
        open();
        waitFor(() -> shownBalance().equals("₹ 12"));
        assertEquals("12", server.user(user).get("balance"));
        assertEquals(0, ads.getPendingBalance());
    }

    /** A credit the server refuses stays pending, with the "will be credit soon" message. */
    @Test
    public void refusedCreditStaysPending() throws Exception {
        prefs.saveString("user_id", "9699999999");
        open();
        view(R.id.ll_offer_1).performClick();
        waitFor(() -> ads.getPendingBalance() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("balance will be credit soon"));
        assertEquals("₹ 10", shownBalance());
    }

    /** An HTTP error on the credit call keeps the ad's credit pending, with its message. */
    @Test
    public void httpErrorKeepsCreditPending() throws Exception {
        open();
        useFailingServer();
        view(R.id.ll_offer_1).performClick();
        waitFor(() -> ads.getPendingBalance() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("balance will be credit soon"));
    }

    /** SharedPref: an ad watched on an earlier day counts as unseen again; today's stay seen, no timer. */
    @Test
    public void adFromEarlierDayOfferedAgain() {
        long now = System.currentTimeMillis();
        ads.setAdWatchedTime("Ad_One", now);
        ads.setAdWatchedTime("Ad_Two", now);
        ads.setAdWatchedTime("Ad_Three", now - AlarmManager.INTERVAL_DAY);
        open();
        idle(4000);
        assertEquals(View.INVISIBLE, view(R.id.ll_offer_1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_offer_3).getVisibility());
        assertEquals(View.GONE, view(R.id.timerLayout).getVisibility());
        assertEquals(0, ads.getAdWatchedTime("Ad_Three"));
    }

    private void open() {
        screen = Robolectric.buildActivity(UnityRewardActivity.class).setup().windowFocusChanged(true);
    }

    private View view(int id) {
        return screen.get().findViewById(id);
    }

    private String shownBalance() {
        return ((TextView) view(R.id.tv_transactions_btn)).getText().toString();
    }
}
