/*
 * Lets a person run the app by hand from a terminal. main turns its arguments into system
 * properties, starts a stub backend unless a URL was given, then runs the nested Launch class
 * through JUnit so that Robolectric can host the app. Launch reads those properties, opens the
 * splash screen, and then loops: it reads one command, acts on the screen in front, and lets the
 * app settle. Settling runs started services, swaps in newly started screens and prints the
 * result. The process exit code reports whether Launch passed.
 */
package rich.developerbox.richcash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Not a test: the host's part of starting the app. It starts the stub backend on loopback, then the
 * launcher activity under Robolectric (a simulated device with Play services), runs the screens and
 * services the app starts, and prints each screen's texts. Lines on standard input act as the user:
 * "type VIEW_ID TEXT", "click VIEW_ID", "tap SHOWN TEXT", "back", "quit". Arguments are the stub
 * server's options, or "--url URL" to use a backend that is already running; "--android-id ID" sets
 * the simulated device's Android id (default 3c5e7a9b1d2f4068).
 * Run: mvn -q test-compile, then mvn -q exec:exec@run-launcher [-Dlauncher.args="..."]
 */
public class ManualRun {
    public static void main(String[] args) throws Exception {
        // The arguments are joined and re-split on whitespace so that one quoted -Dlauncher.args
        // string works like separate words. An empty string gives an empty list instead of a
        // single "".
        String joined = String.join(" ", args).trim();
        List<String> options = new ArrayList<>(Arrays.asList(joined.isEmpty() ? new String[0] : joined.split("\\s+")));
        // The --android-id and --url pairs are taken out first, so only the remaining words reach
        // the stub server as its options.
        System.setProperty("launcher.android.id", take(options, "--android-id", "3c5e7a9b1d2f4068"));
        String url = take(options, "--url", null);
        StubServer server = null;
        if (url != null) {
            System.setProperty("richcash.api.url", url);
        } else {
            server = StubServer.start(0, options.toArray(new String[0]));
            // The URL is built from the port the started server reports and must end in "/".
            System.setProperty("richcash.api.url", "http://127.0.0.1:" + server.port() + "/");
        }
        // Both properties have to be set before this call, because Launch reads them inside the
        // Robolectric run.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        if (server != null) {
            server.stop();
        }
        System.out.println("run ok: " + result.wasSuccessful() + " (" + result.getRunTime() + " ms)");
        // Exits with 0 when Launch passed and 1 otherwise, after any stub server has stopped.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Removes "NAME VALUE" from the options and returns the value, or the fallback when absent. */
    private static String take(List<String> options, String name, String fallback) {
        int i = options.indexOf(name);
        if (i < 0 || i + 1 >= options.size()) {
            return fallback;
        }
        options.remove(i);
        return options.remove(i);
    }

    /** Nested, so surefire (which skips inner classes) does not run it as a test. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = ShadowGoogleApiAvailabilityLite.class)
    public static class Launch {
        /**
         * Last toast text already printed, so show prints each new toast once.
         */
        private String toast;
        /** The screen in front, the one with window focus. */
        private ActivityController<? extends Activity> front;

        @Test
        public void launch() throws Exception {
            // The id must be written before the splash activity is built so the app reads it.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, System.getProperty("launcher.android.id"));
            front = Robolectric.buildActivity(SplashScreenActivity.class).setup().windowFocusChanged(true);
            // The first settle allows ten seconds, because startup may open further screens.
            Activity screen = settle(front.get(), 10_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Ends on end of input or a "quit" line.
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                // The split limit of 3 keeps spaces inside the typed text. For example, "type
                // et_mobile_no 98 76" gives ["type", "et_mobile_no", "98 76"].
                String[] words = line.trim().split(" ", 3);
                // "tap" searches by the whole text after the word. Any other command with a second
                // word looks up that word as a view id. "back" has no second word and is handled
                // before the null check.
                View view = words[0].equals("tap") ? tap(screen, line.trim().substring(3).trim())
                        : words.length > 1 ? find(screen, words[1]) : null;
                if (words[0].equals("back")) {
                    screen.onBackPressed();
                } else if (view == null) {
                    System.out.println("no view: " + line);
                    continue;
                } else if (words[0].equals("type")) {
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                } else {
                    // Any command word other than type or back clicks the view it found, including
                    // "click" and "tap".
                    view.performClick();
                }
                // Each command gets three seconds, and the returned screen may be a newly started
                // one.
                screen = settle(screen, 3_000);
            }
        }

        /** Lets the app run for a while: replies arrive, started services run, a started screen comes up and runs as long. */
        private Activity settle(Activity screen, long millis) throws Exception {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                // Each pass moves the main looper on by 50 ms, then sleeps 10 ms of real time so
                // that background replies can arrive.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                // At most one started service is created and given a start command per pass.
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (service != null && service.getComponent() != null) {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, 1);
                }
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An intent with no component, such as a VIEW link, is printed and not opened.
                if (next != null && next.getComponent() == null) {
                    System.out.println("opens: " + next.getAction() + " " + next.getDataString());
                } else if (next != null) {
                    // The old screen loses window focus and the new one gains it, so front always
                    // holds the focused screen. The deadline is then reset to three seconds from
                    // now, so a chain of screens can run past the original limit.
                    front.windowFocusChanged(false);
                    front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().windowFocusChanged(true);
                    screen = front.get();
                    end = System.currentTimeMillis() + 3_000;
                }
            }
            show(screen);
            return screen;
        }

        private static View find(Activity screen, String name) {
            // The name is looked up as an id in the app's own package. A showing dialog is
            // searched before the screen.
            int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            return view != null ? view : screen.findViewById(id);
        }

        /** The nearest clickable view holding the shown text, in the dialog in front or else the screen. */
        private static View tap(Activity screen, String text) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? holding(dialog.getWindow().getDecorView(), text) : null;
            view = view != null ? view : holding(screen.getWindow().getDecorView(), text);
            // Climbs from the matching text view up to the first clickable ancestor, or returns
            // null when none is clickable.
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            return view;
        }

        private static View holding(View v, String text) {
            // Hidden subtrees are skipped, so text that is not on display cannot be tapped.
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            // The search is depth-first, and the first view whose trimmed text equals the target
            // wins.
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
                return v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View found = holding(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
            return null;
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
            // A toast is printed only when its text differs from the one printed last.
            if (latest != null && !latest.equals(toast)) {
                System.out.println("toast: " + latest);
            }
            toast = latest;
        }

        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            // Only ids whose top byte is 0x7f, the app's own resources, are named. Framework and
            // generated ids print without a name.
            String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " (" + v.getResources().getResourceEntryName(v.getId()) + ")" : "";
            if (v instanceof TextView) {
                CharSequence error = ((TextView) v).getError();
                // Drops "AppCompat" from class names, so AppCompatButton prints as Button.
                System.out.println(indent + v.getClass().getSimpleName().replace("AppCompat", "") + " \""
                        + ((TextView) v).getText() + "\"" + id + (error != null ? " error: \"" + error + "\"" : ""));
            } else if (v.isClickable() && !id.isEmpty()) {
                System.out.println(indent + v.getClass().getSimpleName() + id);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    // Children keep the same indent, so the output is a flat list in layout order.
                    dump(g.getChildAt(i), indent);
                }
            }
        }
    }
}
