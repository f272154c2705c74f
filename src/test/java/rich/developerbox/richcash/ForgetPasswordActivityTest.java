/*
 * Drives the password-reset screen against the stub server: a number is typed, Send is pressed,
 * and the results are checked on the clipboard, in DatabaseHandler, in notifications and in
 * toasts. Replies come back asynchronously, so checks on them wait with waitFor.
 */
package rich.developerbox.richcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ForgetPasswordActivityTest extends AppTestBase {

    /**
     * Builds a fresh, fully set up activity on every call, so a second send in the same test
     * starts from a new screen.
     */
    private ForgetPasswordActivity send(String mobile) {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_mobile_no)).setText(mobile);
        activity.findViewById(R.id.bt_send).performClick();
        return activity;
    }

    /** A known number gets a new password on the clipboard, a stored message and a notification. */
    @Test
    public void resetCopiesNewPasswordAndNotifies() throws Exception {
        // "93" followed by eight digits from nanoTime, so runs against the shared server do not
        // reuse a registered number.
        String mobile = String.format("93%08d", System.nanoTime() % 100_000_000L);
        server.register(mobile, "old");
        send(mobile);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new password reaches the clipboard only after the reply, so the test waits for a
        // primary clip to appear.
        waitFor(clipboard::hasPrimaryClip);
        String password = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied password has to match the one the server now stores and differ from "old".
        assertEquals(server.user(mobile).get("password"), password);
        assertFalse("old".equals(password));
        List<Contact> stored = new DatabaseHandler(app).getAllContacts();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getMessage().contains(password));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains(password));
    }

    /** Refusals: an unknown number shows the server's message, an empty field asks for a number. */
    @Test
    public void unknownOrEmptyNumberToasts() throws Exception {
        send("0000000001");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This Mobile No. is not Registered with RichCash.", ShadowToast.getTextOfLatestToast());
        // The empty-field refusal comes without any request, so its toast is checked at once.
        send("");
        assertEquals("Please input a mobile no", ShadowToast.getTextOfLatestToast());
        assertNull(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
        assertTrue(new DatabaseHandler(app).getAllContacts().isEmpty());
    }

    /** An HTTP error on the reset shows the failure message and closes the dialog. */
    @Test
    public void httpErrorShowsMessage() throws Exception {
        useFailingServer();
        send("9876500001");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops!!! Something went wrong."));
        // After the failed reply the progress dialog must already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
