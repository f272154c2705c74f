package rich.developerbox.richcash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Not a test: the host's part of starting the app. It starts the stub backend on loopback, then the
 * launcher activity under Robolectric (a simulated device with Play services), runs the screens and
 * services the app starts, and prints each screen's texts. Lines on standard input act as the user:
 * "type VIEW_ID TEXT", "click VIEW_ID", "back", "quit". Arguments are the stub server's options, or
 * "--url URL" to use a backend that is already running.
 * Run: mvn -q test-compile exec:exec@run-launcher [-Dlauncher.args="..."]
 */
public class ManualRun {
    public static void main(String[] args) throws Exception {
        String[] options = String.join(" ", args).trim().isEmpty() ? new String[0] : String.join(" ", args).trim().split("\\s+");
        StubServer server = null;
        if (options.length == 2 && options[0].equals("--url")) {
            System.setProperty("richcash.api.url", options[1]);
        } else {
            server = StubServer.start(0, options);
            System.setProperty("richcash.api.url", "http://127.0.0.1:" + server.port() + "/");
        }
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        if (server != null) {
            server.stop();
        }
        System.out.println("run ok: " + result.wasSuccessful() + " (" + result.getRunTime() + " ms)");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Nested, so surefire (which skips inner classes) does not run it as a test. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = ShadowGoogleApiAvailabilityLite.class)
    public static class Launch {
        private String toast;

        @Test
        public void launch() throws Exception {
            ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
            splash.windowFocusChanged(true);
            Activity screen = settle(splash.get(), 10_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] words = line.trim().split(" ", 3);
                View view = words.length > 1 ? find(screen, words[1]) : null;
                if (words[0].equals("back")) {
                    screen.onBackPressed();
                } else if (view == null) {
                    System.out.println("no view: " + line);
                    continue;
                } else if (words[0].equals("type")) {
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                } else {
                    view.performClick();
                }
                screen = settle(screen, 3_000);
            }
        }

        /** Lets the app run for a while: replies arrive, started services run, a started screen comes up. */
        private Activity settle(Activity screen, long millis) throws Exception {
            long end = System.currentTimeMillis() + millis;
            boolean moved = false;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (service != null && service.getComponent() != null) {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, 1);
                }
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    System.out.println("opens: " + next.getAction() + " " + next.getDataString());
                } else if (next != null) {
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    moved = true;
                } else if (moved && screen.getClass() != SplashScreenActivity.class) {
                    break;
                }
            }
            show(screen);
            return screen;
        }

        private static View find(Activity screen, String name) {
            int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            return view != null ? view : screen.findViewById(id);
        }

        private void show(Activity screen) {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            dump(screen.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                dump(dialog.getWindow().getDecorView(), "  ");
            }
            String latest = ShadowToast.getTextOfLatestToast();
            if (latest != null && !latest.equals(toast)) {
                System.out.println("toast: " + latest);
            }
            toast = latest;
        }

        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " (" + v.getResources().getResourceEntryName(v.getId()) + ")" : "";
            if (v instanceof TextView) {
                System.out.println(indent + v.getClass().getSimpleName().replace("AppCompat", "") + " \""
                        + ((TextView) v).getText() + "\"" + id);
            } else if (v.isClickable() && !id.isEmpty()) {
                System.out.println(indent + v.getClass().getSimpleName() + id);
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
