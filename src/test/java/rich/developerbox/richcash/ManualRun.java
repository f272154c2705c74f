package rich.developerbox.richcash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Not a test: the host's part of starting the app. It starts the stub backend on loopback, then the
 * launcher activity under Robolectric (a simulated device with Play services), follows the screen it
 * opens and prints each screen's texts.
 * Run: mvn -q test-compile exec:exec@run-launcher
 */
public class ManualRun {
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("richcash.api.url", "http://127.0.0.1:" + server.port() + "/");
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        System.out.println("run ok: " + result.wasSuccessful() + " (" + result.getRunTime() + " ms)");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Nested, so surefire (which skips inner classes) does not run it as a test. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = ShadowGoogleApiAvailabilityLite.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
            splash.windowFocusChanged(true);
            show(splash.get());
            Intent next = null;
            for (int i = 0; i < 400 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(10);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("the splash screen stayed up");
                return;
            }
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(screen);
        }

        private static void show(Activity activity) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
            dump(activity.getWindow().getDecorView(), "  ");
        }

        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    dump(g.getChildAt(i), indent);
                }
            }
        }
    }
}
