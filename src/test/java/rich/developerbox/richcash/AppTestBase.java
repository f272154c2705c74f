package rich.developerbox.richcash;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import rich.developerbox.richcash.support.QuickstartPreferences;
import stubserver.StubServer;

/**
 * Runs each test on a simulated device with Play services, against the stub backend on loopback
 * (one server for the whole run; each test uses its own user ids).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailabilityLite.class)
public abstract class AppTestBase {
    protected static StubServer server;
    private static HttpServer failing;
    protected Application app;
    protected QuickstartPreferences prefs;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        useServer(server);
        app = RuntimeEnvironment.getApplication();
        prefs = new QuickstartPreferences(app);
    }

    protected static void useServer(StubServer s) {
        System.setProperty("richcash.api.url", "http://127.0.0.1:" + s.port() + "/");
    }

    /** Points the app at a backend that answers every call with HTTP 500 and no body (until the next test). */
    protected static void useFailingServer() throws IOException {
        if (failing == null) {
            failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            failing.createContext("/", exchange -> {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            failing.start();
        }
        System.setProperty("richcash.api.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
    }

    /** Drives the main looper (and its clock) until the condition holds; replies arrive from OkHttp's thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Lets the main looper run for the given simulated time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the RichCashDialogs dialog shown last ("" when none is showing). */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView body = (TextView) dialog.findViewById(R.id.tvBody);
        return body == null ? "" : body.getText().toString();
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Makes this device a registered user of the stub server and returns its user id. */
    protected String registeredUser(String userId, String password) {
        server.register(userId, password);
        prefs.saveString("user_id", userId);
        prefs.saveInt("doneregistration", 1);
        return userId;
    }
}
