package rich.developerbox.richcash;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import rich.developerbox.richcash.rest.ApiClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Users with a given server balance; the tabs screen, destroyed after each test once replies are in (its fragments are static). */
public abstract class UserTestBase extends AppTestBase {
    private static int sIds;
    protected ActivityController<TabActivity> tabs;

    @After
    public void closeTabs() throws Exception {
        repliesIn();
        if (tabs != null) {
            tabs.pause().stop().destroy();
        }
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
    }

    /** Waits for the replies to the calls made so far and runs their callbacks. */
    protected static void repliesIn() throws Exception {
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        idle(100);
    }

    protected static String newId() {
        return "93" + (10000000 + (System.nanoTime() / 1000) % 9000000) + (sIds++ % 10);
    }

    /** This device's registered user, its server balance raised from the start balance of 10 to the given one. */
    protected String newUser(int balance) throws Exception {
        String user = registeredUser(newId(), "pw");
        if (balance > 10) {
            post("videobal.php", "user_id", user, "bal", String.valueOf(balance - 10), "realbal", "10");
        }
        return user;
    }

    protected TabActivity startTabs() {
        tabs = Robolectric.buildActivity(TabActivity.class).setup();
        return tabs.get();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Calls the stub backend directly, as another device would. */
    protected static String post(String op, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + op).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
