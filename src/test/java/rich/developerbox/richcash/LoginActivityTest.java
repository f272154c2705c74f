/*
 * Drives LoginActivity through its register, login, one-touch, validation and HTTP-failure paths.
 * Each test first calls open to set the device id and build a fresh screen, then submit fills both
 * fields and taps sign-in. The checks run against the stub server's stored users and the saved
 * preferences. Every mobile number and device id comes from uid, so tests that share one server do
 * not reuse a user.
 */
package rich.developerbox.richcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity login;

    /**
     * Builds "92" plus the last eight digits of System.nanoTime, zero-padded to ten characters.
     * For example, 123456789012 % 100000000 = 56789012 gives "9256789012". The same helper
     * supplies both device ids and mobile numbers.
     */
    private static String uid() {
        return String.format("92%08d", System.nanoTime() % 100_000_000L);
    }

    private void open(String deviceId) {
        // The Android id has to be written before the activity is built so that the new screen
        // picks it up. The one-touch test calls open twice with one id to act as the same device
        // coming back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // Replaces the login field, so helpers called after a second open act on the new screen.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(500);
    }

    private void submit(String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_mobile_no)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    /** Runs the RegistrationIntentService the app started, then taps the bonus dialog; returns its text. */
    private String finishRegistration() throws Exception {
        // Robolectric records started services but does not run them. The test takes the queued
        // intent and calls onHandleIntent itself.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        waitFor(() -> dialogText().startsWith("Welcome"));
        // The text is read before OK is tapped, because the tap acts on the dialog it comes from.
        String text = dialogText();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        return text;
    }

    private void assertTabsOpened() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Consumes the next started activity and expects it to be the tabs screen. The
        // doneregistration flag must then be 1.
        assertEquals(TabActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(1, prefs.getInt("doneregistration"));
    }

    /** Register mode registers mobile + password on the server, shows the bonus dialog, opens tabs. */
    @Test
    public void registerCreatesUserAndOpensTabs() throws Exception {
        String device = uid(), mobile = uid();
        open(device);
        submit(mobile, "pw1");
        // Registering must show the credit-bonus message, not some other "Welcome" text.
        assertEquals(app.getString(R.string.registering_credit_bonus_message), finishRegistration());
        assertTabsOpened();
        Map<String, String> user = server.user(mobile);
        assertEquals("pw1", user.get("password"));
        assertEquals(device, user.get("mobile_id"));
        assertEquals(mobile, prefs.getString("user_id"));
        // A new registration starts with a stored balance of 10.
        assertEquals(10, prefs.getInt("userbalance"));
    }

    /** Validation: each empty field gets its own error and nothing is sent. */
    @Test
    public void emptyFieldsShowErrors() {
        open(uid());
        EditText mobile = (EditText) login.findViewById(R.id.et_mobile_no), password = (EditText) login.findViewById(R.id.et_password);
        submit("", "");
        assertEquals(app.getString(R.string.error_invalid_mobile_no), String.valueOf(mobile.getError()));
        assertEquals(app.getString(R.string.error_invalid_password), String.valueOf(password.getError()));
        // Once the mobile number is filled, its error clears while the password error stays, so
        // the two fields are checked independently.
        submit(uid(), "");
        assertNull(mobile.getError());
        assertEquals(app.getString(R.string.error_invalid_password), String.valueOf(password.getError()));
        idle(500);
        // No dialog at all, so no progress dialog appeared and no request went out.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Login mode; a wrong password shows the server's message, the right one opens tabs. */
    @Test
    public void loginShowsServerMessageThenOpensTabs() throws Exception {
        String mobile = uid();
        server.register(mobile, "secret");
        open(uid());
        // Switches the screen from register mode to login mode before submitting.
        login.findViewById(R.id.tv_existing_user_btn).performClick();
        submit(mobile, "wrong");
        waitFor(() -> !dialogText().isEmpty());
        assertEquals("Incorrect Password. Please try again.", dialogText());
        // A rejected password must leave the user unregistered on the device.
        assertEquals(0, prefs.getInt("doneregistration"));
        submit(mobile, "secret");
        assertTabsOpened();
        assertEquals(mobile, prefs.getString("user_id"));
    }

    /** One-touch registers a new device; the same device later logs in instead. */
    @Test
    public void oneTouchRegistersThenLogsIn() throws Exception {
        String device = uid();
        open(device);
        login.findViewById(R.id.bt_one_touch_login_btn).performClick();
        finishRegistration();
        assertTabsOpened();
        assertEquals(device, server.user(device).get("mobile_id"));
        int users = server.rows("users").size();
        open(device);
        login.findViewById(R.id.bt_one_touch_login_btn).performClick();
        assertTabsOpened();
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(users, server.rows("users").size());
        assertEquals(device, prefs.getString("user_id"));
    }

    /** Registration, login and one-touch answered with an HTTP error close their progress dialogs. */
    @Test
    public void httpErrorsCloseProgress() throws Exception {
        // Every request from here on gets an HTTP error. All three flows run on one screen, each
        // one's progress dialog being waited out before the next starts.
        useFailingServer();
        open(uid());
        submit(uid(), "pw");
        waitFor(() -> !progressShowing());
        login.findViewById(R.id.tv_existing_user_btn).performClick();
        submit(uid(), "pw");
        waitFor(() -> !progressShowing());
        login.findViewById(R.id.bt_one_touch_login_btn).performClick();
        waitFor(() -> !progressShowing());
        assertEquals(0, prefs.getInt("doneregistration"));
    }

    private static boolean progressShowing() {
        // Checks every dialog shown, not only the latest, because an earlier progress dialog left
        // open would be hidden behind a later one.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }
}
