/*
 * Launches the splash screen against stub servers in different states and checks which screen or
 * dialog comes next. The states are up, demanding an update, offline, failing, and unreachable.
 */
package rich.developerbox.richcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class SplashScreenActivityTest extends AppTestBase {

    private void launch() {
        // Window focus is given explicitly after setup, the same way the manual launcher does.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().windowFocusChanged(true);
        idle(600);
    }

    private Intent started() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Consumes the started intent, so a later launch in the same test reads its own intent.
        return nextActivity();
    }

    private void retry() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        idle(5100);
    }

    /** Server up -> login when not registered, tabs when doneregistration is 1. */
    @Test
    public void serverUpOpensLoginOrTabs() throws Exception {
        launch();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // With the flag set, the same launch must go to the tabs.
        prefs.saveInt("doneregistration", 1);
        launch();
        assertEquals(TabActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Reply "0": update dialog; Update opens the store page, No still proceeds. */
    @Test
    public void oldVersionAsksForUpdate() throws Exception {
        StubServer s = StubServer.start(0, "--min-version", "2");
        // The server's minimum version of 2 is what brings up the update dialog.
        useServer(s);
        try {
            // Each button is tried on a fresh launch, because a click consumes the dialog.
            for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                launch();
                waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("Please update the app to get the latest content.",
                        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                dialog.getButton(button).performClick();
                Intent next = started();
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    assertEquals(Intent.ACTION_VIEW, next.getAction());
                    // The store page is reached through a VIEW intent whose data holds the app's
                    // package id.
                    assertTrue(next.getDataString().contains("id=rich.developerbox.richcash"));
                } else {
                    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
                }
            }
        } finally {
            s.stop();
        }
    }

    /** Reply "2": offline dialog with the server's times; Retry asks again and proceeds once online. */
    @Test
    public void serverOfflineShowsTimesAndRetries() throws Exception {
        StubServer s = StubServer.start(0, "--offline-times", "10 PM");
        useServer(s);
        try {
            launch();
            waitFor(() -> dialogText().endsWith("10 PM"));
            // The offline message ends with the server's times, appended without a separator.
            assertEquals(app.getString(R.string.servers_offline_message) + "10 PM", dialogText());
            // The server is switched online before Retry, so the second check passes.
            s.configure("--online");
            retry();
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        } finally {
            s.stop();
        }
    }

    /** An HTTP error on the server check shows the no-internet dialog with Retry. */
    @Test
    public void httpErrorShowsRetry() throws Exception {
        useFailingServer();
        launch();
        waitFor(() -> dialogText().equals(app.getString(R.string.internet_request_message)));
    }

    /** No network or failed request: no-internet dialog; Retry rechecks the network and the server. */
    @Test
    public void noInternetDialogRetries() throws Exception {
        String noInternet = app.getString(R.string.internet_request_message);
        StubServer s = StubServer.start(0);
        // The app is pointed at this server before it stops, so requests go to a closed port.
        useServer(s);
        s.stop();
        launch();
        waitFor(() -> dialogText().equals(noInternet));
        // Retries go back to the shared running server, so only the network state decides the
        // outcome.
        useServer(server);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        retry();
        waitFor(() -> dialogText().equals(noInternet));
        shadowOf(cm).setActiveNetworkInfo(up);
        retry();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }
}
