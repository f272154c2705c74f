/*
 * Opens OfferDetailActivity with an intent shaped by offer and presses its action button. It
 * checks where the link opens, that the click is stored once on the phone and once on the server,
 * and what a server failure shows.
 */
package rich.developerbox.richcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OfferDetailActivityTest extends UserTestBase {
    private static final String QUIZ = "https://www.example.com/quiz?src=richcash";
    private static final String RATE = "market://details?id=rich.developerbox.richcash";

    /** Instruction cards; action -> "credit within 1 hour" dialog -> click recorded (phone + server) -> WebView (db_web 1). */
    @Test
    public void clickRecordedThenOpenedInWebView() throws Exception {
        String user = newUser(10);
        OfferDetailActivity a = Robolectric.buildActivity(OfferDetailActivity.class,
                offer("Cash Quiz", QUIZ, "1", "Open the quiz page>Answer one question===Come back tomorrow", "5===1(Day 2)")).setup().get();
        // The steps text has two "==="-separated parts, and two instruction cards are shown.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.instructionsContentHolder)).getChildCount());
        a.findViewById(R.id.bt_action_offer_detail).performClick();
        assertEquals("You will get credit for this offer within 1 hour. ASSURED.", dialogText());
        // The offer is not recorded or opened until the dialog's OK is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        assertEquals("Cash Quiz", new OfferClickDbHandler(app).getAllContacts().get(0).getOffer());
        WebView web = (WebView) a.findViewById(R.id.myweb5L);
        // The WebView loads asynchronously, so the test waits for the shadow's last loaded URL.
        waitFor(() -> QUIZ.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(1L, clicks(user, "Cash Quiz"));
    }

    /** Db_web 3 opens the link with a VIEW intent; a second click on the same offer is not recorded again. */
    @Test
    public void viewIntentAndNoRepeatedClick() throws Exception {
        String user = newUser(10);
        OfferDetailActivity a = Robolectric.buildActivity(OfferDetailActivity.class,
                offer("Rate 5 stars.", RATE, "3", "Rate it", "2")).setup().get();
        // The same offer is run twice, and each run must still open the link.
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.bt_action_offer_detail).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
            waitFor(() -> {
                Intent next = nextActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && RATE.equals(next.getDataString());
            });
        }
        // Despite the two runs, only one click row exists on the server and one on the phone.
        assertEquals(1L, clicks(user, "Rate 5 stars."));
        assertEquals(1, new OfferClickDbHandler(app).getAllContacts().size());
    }

    /** An HTTP error on recording the click shows the failure message. */
    @Test
    public void httpErrorOnClickShowsMessage() throws Exception {
        newUser(10);
        OfferDetailActivity a = Robolectric.buildActivity(OfferDetailActivity.class,
                offer("Cash Quiz", QUIZ, "1", "Open the quiz page", "5")).setup().get();
        // The failing server is set after setup, so only the click request fails.
        useFailingServer();
        a.findViewById(R.id.bt_action_offer_detail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        waitFor(() -> "Oops Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An offer with no stored click reads as null. */
    @Test
    public void noStoredClickIsNull() {
        assertNull(new OfferClickDbHandler(app).getContact("Shop Smart"));
    }

    /** A click offer as AlbumsAdapter passes it. */
    private Intent offer(String name, String link, String dbWeb, String steps, String prices) {
        Intent i = new Intent(app, OfferDetailActivity.class);
        // Name/value pairs in order, read two at a time below. The array length must stay even.
        String[] extras = {"name", name, "price", "5", "link", link, "image_link", "", "ins_teat", steps, "ins_price", prices,
                "db_detail", "", "db_web", dbWeb, "stop_url", "", "credit_rate", "100", "checking_click", "1", "packagename", "", "ga_id", "0"};
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    private static long clicks(String user, String offer) {
        // Counts server click rows that match both the user and the offer name.
        return server.rows("clicks").stream().filter(r -> user.equals(r.get("user_id")) && offer.equals(r.get("offer"))).count();
    }
}
