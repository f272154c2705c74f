/*
 * Exercises the app's alarm receivers, intent services, push handling and local SQLite stores end
 * to end against the shared stub backend. Each test seeds state through the REST interface, the
 * local databases and preferences, fires a receiver's onReceive, then takes the service intent
 * that receiver started off Robolectric's started-service queue and runs onHandleIntent directly
 * on the test thread. Results are checked in three places: the stub server's user row (balance,
 * online), the local tables (offer status, stored messages, retention rows) and Robolectric's
 * notification, alarm and dialog shadows. Server replies arrive on OkHttp's thread, so any check
 * that depends on one goes through waitFor, which also drives the main looper.
 */
package rich.developerbox.richcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import rich.developerbox.richcash.Background.Retention8;
import rich.developerbox.richcash.Background.Service8;
import rich.developerbox.richcash.rest.ApiClient;
import rich.developerbox.richcash.rest.ApiInterface;
import rich.developerbox.richcash.support.alarms.AlarmReceiver;
import rich.developerbox.richcash.support.alarms.AlarmReceiver24hr;
import rich.developerbox.richcash.support.alarms.AlarmReceiver4;
import rich.developerbox.richcash.support.alarms.AlarmReceiver8;
import rich.developerbox.richcash.support.alarms.AlarmReceiverBeforeRet;
import rich.developerbox.richcash.support.alarms.AlarmReceiverMessageReader;
import rich.developerbox.richcash.support.alarms.AlarmReceiverPre;
import rich.developerbox.richcash.support.alarms.AlarmReceiverRet;
import rich.developerbox.richcash.support.alarms.AlarmReceiverVideo;
import rich.developerbox.richcash.support.alarms.StatusAlarm;

public class BackgroundServicesTest extends UserTestBase {
    /**
     * Text of the Rs.3 retention row that pendingRetention and the error test store;
     * assertRetentionCredited and the pop-up checks search for this exact text, so all of them
     * change together.
     */
    private static final String DAY2 = "Day 2 bonus: Rs.3 for Shop Smart.";
    /** The tabs screen's Service8 credits an installed offer's click: stored, notified, popped up. */
    @Test
    public void service8CreditsInstalledOffer() throws Exception {
        // The balance checks below start from 10, so the Rs.10 credit for the installed offer
        // gives 10 + 10 = "20".
        String user = newUser(10);
        clicked(user, "Shop Smart", "com.example.shopsmart");
        // The offer counts as installed only because the shadow package manager now lists the
        // clicked package; without this line the click would stay pending.
        installed("com.example.shopsmart");
        startTabs();
        // The credit reply arrives asynchronously, so the test waits for the notification before
        // it checks the server balance and the local row.
        waitFor(() -> notified("Rs.10 has been credited"));
        assertEquals("20", balance(user));
        assertEquals("1", offerStatus("Shop Smart"));
        assertTrue(stored("for Shop Smart"));
        waitFor(() -> dialogText().contains("for Shop Smart"));
    }

    /** AlarmReceiver8 -> AlarmServiceOffer credits a clicked offer: message stored and notified. */
    @Test
    public void alarmServiceOfferCreditsClickedOffer() throws Exception {
        String user = newUser(10);
        clicked(user, "Cash Quiz", "wallnut");
        // onReceive only starts AlarmServiceOffer through the context; handle then takes that
        // started intent and runs the service synchronously.
        new AlarmReceiver8().onReceive(app, new Intent());
        handle(AlarmServiceOffer.class, AlarmServiceOffer::onHandleIntent);
        waitFor(() -> notified("for Cash Quiz"));
        // 10 + 5 = 15, so Cash Quiz is worth Rs.5 on the stub server.
        assertEquals("15", balance(user));
        assertEquals("1", offerStatus("Cash Quiz"));
        assertTrue(stored("for Cash Quiz"));
    }

    /** The second offer pass without any click earns the Rs.3 no-interaction bonus, stored and notified. */
    @Test
    public void noInteractionBonusOnSecondPass() throws Exception {
        String user = newUser(10);
        // Two passes, each with its own started intent; the bonus is expected only after the
        // second, giving 10 + 3 = 13.
        for (int i = 0; i < 2; i++) {
            new AlarmReceiver8().onReceive(app, new Intent());
            handle(AlarmServiceOffer.class, AlarmServiceOffer::onHandleIntent);
        }
        waitFor(() -> notified("Special Bonus of Rs.3"));
        assertEquals("13", balance(user));
        assertTrue(stored("Special Bonus of Rs.3"));
    }

    /** AlarmReceiver -> AlarmService credits the named click, message kept as a retention row. */
    @Test
    public void alarmServiceCreditsNamedOffer() throws Exception {
        String user = newUser(10);
        clicked(user, "Cash Quiz", "wallnut");
        // The offer to credit is passed under the key "namee", exactly as AlarmReceiver reads it.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("namee", "Cash Quiz").putExtra("random", 4321));
        handle(AlarmService.class, AlarmService::onHandleIntent);
        // The local click row turns to "1" only after the credit reply is handled, so waiting on
        // it also waits for the server update.
        waitFor(() -> "1".equals(offerStatus("Cash Quiz")));
        assertEquals("15", balance(user));
        // This service keeps its message in RetentionDb, not in DatabaseHandler, so it is read
        // back through getContact.
        assertTrue(new RetentionDb(app).getContact().getMessage().contains("for Cash Quiz"));
    }

    /** AlarmReceiver4 -> AlarmService4 credits pending click offers ("Rate 5 stars." also sets vanish). */
    @Test
    public void alarmService4CreditsPendingClicks() throws Exception {
        String user = newUser(10);
        clicked(user, "Rate 5 stars.", "wallnut");
        new AlarmReceiver4().onReceive(app, new Intent());
        handle(AlarmService4.class, AlarmService4::onHandleIntent);
        waitFor(() -> "1".equals(offerStatus("Rate 5 stars.")));
        // 10 + 2 = 12, so "Rate 5 stars." pays Rs.2.
        assertEquals("12", balance(user));
        assertEquals(1, prefs.getInt("vanish"));
        assertTrue(new RetentionDb(app).getContact().getMessage().contains("Rate 5 stars."));
    }

    /** AlarmService8 credits an installed offer and keeps its later bonus as a pending retention row. */
    @Test
    public void alarmService8CreditsInstalledOffer() throws Exception {
        String user = newUser(10);
        clicked(user, "News Daily", "com.example.newsdaily");
        installed("com.example.newsdaily");
        // AlarmService8 is not handled through handle; it is built with a controller and started,
        // and the test waits until its retention row appears as the sign that the credit finished.
        ServiceController<AlarmService8> service = Robolectric.buildService(AlarmService8.class).create().startCommand(0, 1);
        waitFor(() -> new RetentionDb(app).getContactsCount() == 1);
        service.destroy();
        // 10 + 8 = 18 is credited now, while the row keeps the later Rs.2 bonus still pending.
        assertEquals("18", balance(user));
        assertEquals("1", offerStatus("News Daily"));
        assertEquals("2", new RetentionDb(app).getContact().getBal());
    }

    /** Retention8, run by the tabs screen after Service8, credits a stored retention row and pops it up. */
    @Test
    public void retention8CreditsStoredRetention() throws Exception {
        String user = pendingRetention();
        startTabs();
        // pendingRetention leaves the server at 20 with a due Rs.3 row, so a credit must give 23
        // on both sides and an empty RetentionDb.
        assertRetentionCredited(user);
        waitFor(() -> dialogText().contains(DAY2));
    }

    /** AlarmReceiverPre -> AlarmServicePre credits a stored retention row. */
    @Test
    public void alarmServicePreCreditsStoredRetention() throws Exception {
        String user = pendingRetention();
        new AlarmReceiverPre().onReceive(app, new Intent());
        handle(AlarmServicePre.class, AlarmServicePre::onHandleIntent);
        assertRetentionCredited(user);
    }

    /** AlarmReceiverBeforeRet -> AlarmServiceBeforeRet credits a stored retention row. */
    @Test
    public void alarmServiceBeforeRetCreditsStoredRetention() throws Exception {
        String user = pendingRetention();
        new AlarmReceiverBeforeRet().onReceive(app, new Intent());
        handle(AlarmServiceBeforeRet.class, AlarmServiceBeforeRet::onHandleIntent);
        assertRetentionCredited(user);
    }

    /** AlarmReceiverRet -> AlarmServiceRetNew credits the retention rows due by now. */
    @Test
    public void alarmServiceRetNewCreditsStoredRetention() throws Exception {
        String user = pendingRetention();
        new AlarmReceiverRet().onReceive(app, new Intent());
        handle(AlarmServiceRetNew.class, AlarmServiceRetNew::onHandleIntent);
        assertRetentionCredited(user);
    }

    /** The 24-hour alarm announces the bonus; the tabs screen's dialog claims it, then confirms. */
    @Test
    public void dailyBonusAnnouncedAndClaimed() throws Exception {
        String user = newUser(10);
        new AlarmReceiver24hr().onReceive(app, new Intent());
        handle(AlarmService24hr.class, AlarmService24hr::onHandleIntent);
        // The daily_bonus flag is set to 1 only once the announcement reply comes back.
        waitFor(() -> prefs.getInt("daily_bonus") == 1);
        assertTrue(notified("Rs.2 as daily bonus"));
        TabActivity a = startTabs();
        // Opening the tabs screen shows the Claim dialog and clears daily_bonus at once, before
        // any claim is made.
        assertEquals("Claim", dialogButton());
        assertEquals(0, prefs.getInt("daily_bonus"));
        // The balance label is compared as exact text, spacing included, after the balance fetch.
        waitFor(() -> text(a, R.id.tv_transactions_btn).equals("₹  10"));
        // Pressing btOk sends the claim; the button changing to "OK" marks the confirmation, and
        // 10 + 2 = 12.
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        waitFor(() -> "OK".equals(dialogButton()));
        assertEquals("12", balance(user));
        assertEquals("₹  12", text(a, R.id.tv_transactions_btn));
    }

    /** AlarmService24hr: offline, daily_bonus stays 0 and the alarm retries in 5 minutes. */
    @Test
    public void dailyBonusOfflineRetries() {
        // With no active network the service must fail before it makes any request.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new AlarmReceiver24hr().onReceive(app, new Intent());
        handle(AlarmService24hr.class, AlarmService24hr::onHandleIntent);
        idle(1000);
        assertEquals(0, prefs.getInt("daily_bonus"));
        // The window from 290 000 to 300 000 ms allows for time spent between scheduling and this
        // check against the 5-minute (300 000 ms) retry.
        long delay = alarmFor(AlarmReceiver24hr.class).triggerAtTime - System.currentTimeMillis();
        assertTrue(delay > 290_000 && delay <= 300_000);
    }

    /** A push is stored, notified, broadcast; open tabs pop it up, TabService refreshes the balance. */
    @Test
    public void pushMessageReachesOpenTabs() throws Exception {
        String user = newUser(10);
        TabActivity a = startTabs();
        waitFor(() -> text(a, R.id.tv_transactions_btn).equals("₹  10"));
        // The Rs.7 is credited directly on the server, so the later TabService fetch must show 10
        // + 7 = 17.
        api().videobal(user, 7, 10).execute();
        Intent push = new Intent().putExtra("from", "/topics/all").putExtra("message", "Rs.7 added to your account.");
        // The intent carries the from and message extras of a topic push, and starting the
        // listener service delivers it.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        assertTrue(notified("Rs.7 added to your account."));
        assertTrue(stored("Rs.7 added to your account."));
        waitFor(() -> dialogText().equals("Rs.7 added to your account."));
        // started asserts that a TabService start is already queued and reuses that intent to run
        // the refresh.
        Robolectric.buildService(TabService.class, started(TabService.class)).create().startCommand(0, 1);
        waitFor(() -> text(a, R.id.tv_transactions_btn).equals("₹ 17"));
    }

    /** TabService's balance fetch answered with an HTTP error leaves the app running. */
    @Test
    public void tabServiceHttpError() throws Exception {
        useFailingServer();
        // The test passes if the error reply crashes nothing; no result is asserted.
        Robolectric.buildService(TabService.class).create().startCommand(0, 1);
        idle(1000);
        CountDownLatch fetched = new CountDownLatch(1);
        // A marker task on the same serial executor runs only after the tasks queued before it, so
        // awaiting it waits for the queued fetch, for 30 seconds at most.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        fetched.await(30, TimeUnit.SECONDS);
        // closeTabs then waits for the reply and runs its callback.
    }

    /** BOOT_COMPLETED restarts AlarmService8 and schedules the retention (1 min) and daily (repeating) alarms. */
    @Test
    public void bootSchedulesAlarms() {
        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // started fails the test if the boot receiver did not start AlarmService8.
        started(AlarmService8.class);
        long delay = alarmFor(AlarmReceiverPre.class).triggerAtTime - System.currentTimeMillis();
        // A window of 50 000 to 60 000 ms around the 1-minute delay allows for the time taken by
        // the test itself.
        assertTrue(delay > 50_000 && delay <= 60_000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(AlarmReceiver24hr.class).interval);
    }

    /** StatusAlarm -> Status reports the user offline (tb_status) and marks the report done. */
    @Test
    public void statusReportsOffline() throws Exception {
        String user = newUser(10);
        // The newly made user starts online ("1") on the server, so the later "0" can only come
        // from the Status report.
        assertEquals("1", server.user(user).get("online"));
        new StatusAlarm().onReceive(app, new Intent());
        handle(Status.class, Status::onHandleIntent);
        waitFor(() -> "0".equals(server.user(user).get("online")));
        assertEquals(1, prefs.getInt("status_online"));
    }

    /** AlarmReceiverVideo -> AlarmServiceVideo reminds at most 3 times, re-arming itself until then. */
    @Test
    public void videoRemindersStopAfterThree() {
        for (int i = 1; i <= 4; i++) {
            // Notifications are cleared each round so notified sees only that round's reminder.
            app.getSystemService(NotificationManager.class).cancelAll();
            new AlarmReceiverVideo().onReceive(app, new Intent());
            handle(AlarmServiceVideo.class, AlarmServiceVideo::onHandleIntent);
            assertEquals(i <= 3, notified("Video Ads Available"));
            // Rounds 1 to 3 must notify and leave an AlarmReceiverVideo alarm; round 4 must do
            // neither.
            assertEquals(i <= 3, alarmFor(AlarmReceiverVideo.class) != null);
        }
    }

    /** The first tabs screen sets a daily AlarmReceiverMessageReader alarm; it reminds of each shown but unread message. */
    @Test
    public void unreadMessageReminders() throws Exception {
        newUser(10);
        DatabaseHandler db = new DatabaseHandler(app);
        // The last two Contact fields are the shown flag and then the read flag, so this row is
        // shown but unread and should be reminded of.
        db.addContact(new Contact(1, "Bonus credited.", "01-01-2024 10:00:00", "1", "0"));
        // Shown and already read, so no reminder is expected for this row.
        db.addContact(new Contact(2, "Old news.", "01-01-2024 09:00:00", "1", "1"));
        startTabs();
        ScheduledAlarm reminder = alarmFor(AlarmReceiverMessageReader.class);
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.interval);
        // Firing the alarm's PendingIntent delivers the broadcast; the short idle lets the
        // receiver run and start the service before handle looks for it.
        reminder.operation.send();
        idle(100);
        handle(AlarmServiceMessageReader.class, AlarmServiceMessageReader::onHandleIntent);
        assertTrue(notified("Bonus credited. Open Notifications in RichCash."));
        assertFalse(notified("Old news."));
    }

    /** The tabs screen settles a legacy diamonds_balance over 50 once (videobal), clearing it. */
    @Test
    public void oldDiamondsSettledOnce() throws Exception {
        String user = newUser(10);
        // 300 diamonds settle as Rs.6 here, so the server goes from 10 to 16.
        prefs.saveInt("diamonds_balance", 300);
        startTabs();
        waitFor(() -> notified("Rs.6 added to your Account"));
        assertEquals("16", balance(user));
        assertTrue(stored("settlement of diamonds"));
        // Clearing is checked directly in the SharedPreferences file named diamonds_balance.
        assertFalse(app.getSharedPreferences("diamonds_balance", 0).contains("diamonds_balance"));
    }

    /** Replies that arrive after the loop has moved on mark their own offer, not the last one. */
    @Test
    public void lateRepliesMarkTheirOwnOffer() throws Exception {
        // Both clicks are pending in one pass, so each reply must mark its own offer: 10 + 5 + 2 =
        // 17 once both rows read "1".
        String user = newUser(10);
        clicked(user, "Cash Quiz", "wallnut");
        clicked(user, "Rate 5 stars.", "wallnut");
        new AlarmReceiver8().onReceive(app, new Intent());
        handle(AlarmServiceOffer.class, AlarmServiceOffer::onHandleIntent);
        waitFor(() -> "1".equals(offerStatus("Cash Quiz")) && "1".equals(offerStatus("Rate 5 stars.")));
        assertEquals("17", balance(user));
    }

    /** An error status (no body) crashes no callback; it takes the failure path. */
    @Test
    public void errorStatusCrashesNoService() throws Exception {
        String user = newUser(10);
        // The failing server is switched in after newUser, so only the calls made from here on get
        // HTTP 500.
        useFailingServer();
        // no clicks nor retention rows yet: the no-interaction bonus calls
        prefs.saveInt("nointeraction", 1);
        new AlarmReceiver8().onReceive(app, new Intent());
        handle(AlarmServiceOffer.class, AlarmServiceOffer::onHandleIntent);
        // Set again so the AlarmServicePre pass also starts from nointeraction = 1.
        prefs.saveInt("nointeraction", 1);
        new AlarmReceiverPre().onReceive(app, new Intent());
        handle(AlarmServicePre.class, AlarmServicePre::onHandleIntent);
        // A pending click and a due retention row are stored next, so the later passes take their
        // credit paths rather than the bonus path.
        new OfferClickDbHandler(app).addContact(new OfferClick("Cash Quiz", "wallnut", "0", stamp(-1000)));
        new RetentionDb(app).addContact(new Retention("4242", "3", DAY2, stamp(-60_000), "0"));
        new AlarmReceiver().onReceive(app, new Intent().putExtra("namee", "Cash Quiz"));
        handle(AlarmService.class, AlarmService::onHandleIntent);
        new AlarmReceiver8().onReceive(app, new Intent());
        handle(AlarmServiceOffer.class, AlarmServiceOffer::onHandleIntent);
        new AlarmReceiverPre().onReceive(app, new Intent());
        handle(AlarmServicePre.class, AlarmServicePre::onHandleIntent);
        new AlarmReceiverBeforeRet().onReceive(app, new Intent());
        handle(AlarmServiceBeforeRet.class, AlarmServiceBeforeRet::onHandleIntent);
        new AlarmReceiverRet().onReceive(app, new Intent());
        handle(AlarmServiceRetNew.class, AlarmServiceRetNew::onHandleIntent);
        new AlarmReceiver24hr().onReceive(app, new Intent());
        handle(AlarmService24hr.class, AlarmService24hr::onHandleIntent);
        // These credit helpers are called directly, the tabs activity only built and never
        // started, so each of their request paths also meets the HTTP 500.
        Robolectric.buildIntentService(AlarmService4.class).create().get().creditOffer(user, "Cash Quiz");
        Robolectric.buildService(AlarmService8.class).create().get().creditOffer(user, "Cash Quiz");
        TabActivity a = Robolectric.buildActivity(TabActivity.class).get();
        new Service8(a, a).creditOffer(user, "Cash Quiz");
        new Service8(a, a).nointeraction(DAY2, user, "3");
        new Retention8(a, a).creditRetention("4242", user, "3", DAY2);
        repliesIn();
        // No credit succeeded, so the click row must still be "0" and an AlarmReceiver4 alarm must
        // be scheduled.
        assertEquals("0", offerStatus("Cash Quiz"));
        assertTrue(alarmFor(AlarmReceiver4.class) != null);
    }

    /** Old diamonds are not lost when the credit fails, nor settled by deducting from a balance over 45. */
    @Test
    public void oldDiamondsNeitherLostNorDeducted() throws Exception {
        // The stored balance of 50 is over 45, so settlement must not deduct anything and the
        // server stays at "50".
        String user = newUser(50);
        prefs.saveInt("userbalance", 50);
        prefs.saveInt("diamonds_balance", 300);
        OldDiamondsSettlement.getInstance().oldDiamondSetup(app);
        repliesIn();
        assertEquals("50", balance(user));
        prefs.saveInt("userbalance", 10);
        prefs.saveInt("diamonds_balance", 300);
        // With userbalance at 10 the credit is attempted but fails, and the 300 diamonds must stay
        // stored.
        useFailingServer();
        OldDiamondsSettlement.getInstance().oldDiamondSetup(app);
        repliesIn();
        assertEquals(300, prefs.getInt("diamonds_balance"));
    }

    /** MyGcmListenerService.retention marks the retention row, notifies and saves user_retention. */
    @Test
    public void pushRetentionMarksRow() {
        new RetentionDb(app).addContact(new Retention("77", "2", "Day 3 bonus.", stamp(-60_000), "0"));
        // The numeric id 77 has to match the row's id "77" for the row to be marked and drop out
        // of the pending count.
        Robolectric.buildService(MyGcmListenerService.class).create().get().retention(77, "Day 3 bonus.");
        assertEquals(0, new RetentionDb(app).getContactsCount());
        assertTrue(notified("Day 3 bonus."));
        assertEquals("1", prefs.getString("user_retention"));
    }

    /** RetentionDb: count and getContact agree on pending rows; getAllContacts holds back later rows. */
    @Test
    public void retentionPendingRowsAgree() {
        RetentionDb db = new RetentionDb(app);
        // Row 1 is already credited (status "1"), row 2 was due a minute ago, and row 3 is due in
        // an hour.
        db.addContact(new Retention("1", "3", "credited", stamp(-60_000), "1"));
        db.addContact(new Retention("2", "2", "due", stamp(-60_000), "0"));
        db.addContact(new Retention("3", "5", "later", stamp(3_600_000), "0"));
        // Only the two rows with status "0" count; getContact returns row 2 first.
        assertEquals(2, db.getContactsCount());
        assertEquals("2", db.getContact().getId());
        // Only rows due by the given time come back, so row 3, an hour ahead, is held back.
        List<Retention> due = db.getAllContacts(new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new Date()));
        assertEquals(1, due.size());
        assertEquals("due", due.get(0).getMessage());
        db.updateContact(new Retention("2", "2"));
        assertEquals(1, db.getContactsCount());
        // getContact does not filter by time, so once row 2 is marked it returns row 3 even though
        // row 3 is not yet due.
        assertEquals("3", db.getContact().getId());
        db.updateContact(new Retention("3", "1"));
        assertEquals(0, db.getContactsCount());
        // With no pending rows left, getContact returns null.
        assertNull(db.getContact());
    }

    /** DatabaseHandler: the badge counts unread rows; a pop-up keeps a row unread, reading clears it. */
    @Test
    public void unreadCountFollowsReading() {
        DatabaseHandler db = new DatabaseHandler(app);
        db.addContact(new Contact(7, "a", "01-01-2024 10:00:00", "0", "0"));
        db.addContact(new Contact(8, "b", "01-01-2024 11:00:00", "0", "0"));
        assertEquals(2, db.getUnreadCount());
        // Marking row 7 shown but not read keeps the unread count at 2 and drops the not-shown
        // count to 1.
        db.updateContact(new Contact(7, "1", "0"));
        assertEquals(2, db.getUnreadCount());
        assertEquals(1, db.getNotShownCount());
        // Row 8 is now shown and read, leaving only "a" unread.
        db.updateContact(new Contact(8, "1", "1"));
        assertEquals(1, db.getUnreadCount());
        assertEquals(0, db.getNotShownCount());
        assertEquals("a", db.getUnreadContacts().get(0).getMessage());
        assertEquals(1, db.getUnreadContacts().size());
    }

    /**
     * The app's own REST interface, so tests seed server state with the same calls the app makes.
     */
    private static ApiInterface api() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * Timestamp in the pattern the tables store, offset from now: -1000 is one second ago and -60
     * 000 is one minute ago.
     */
    private static String stamp(long fromNow) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
    }

    /**
     * Records the click on the server and as a local row with status "0", dated a second ago so it
     * is already due.
     */
    private void clicked(String user, String offer, String pack) throws IOException {
        api().offer_table(user, offer).execute();
        new OfferClickDbHandler(app).addContact(new OfferClick(offer, pack, "0", stamp(-1000)));
    }

    private void installed(String pack) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Shop Smart's Rs.10 takes the server from 10 to 20, and userbalance is set to 20 to match;
     * the Rs.3 row was due a minute ago.
     */
    private String pendingRetention() throws Exception {
        String user = newUser(10);
        api().offer_table(user, "Shop Smart").execute();
        api().offer_credit(user, "Shop Smart").execute();
        new RetentionDb(app).addContact(new Retention("4242", "3", DAY2, stamp(-60_000), "0"));
        prefs.saveInt("userbalance", 20);
        return user;
    }

    private void assertRetentionCredited(String user) throws Exception {
        // 20 + 3 = 23 on both the server and userbalance.
        waitFor(() -> notified(DAY2));
        assertEquals("23", balance(user));
        assertEquals(23, prefs.getInt("userbalance"));
        assertEquals(0, new RetentionDb(app).getContactsCount());
        assertTrue(stored(DAY2));
    }

    private String balance(String user) {
        return server.user(user).get("balance");
    }

    private String offerStatus(String offer) {
        return new OfferClickDbHandler(app).getContact(offer).getStatus();
    }

    /**
     * String.valueOf turns a missing text into "null", so a notification without text does not
     * throw.
     */
    private boolean notified(String text) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private boolean stored(String text) {
        for (Contact c : new DatabaseHandler(app).getAllContacts()) {
            if (c.getMessage().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private Intent started(Class<?> service) {
        // Each call drains the started-service queue until it finds a match and discards the
        // intents before it, so every intent can be found only once.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    private <T extends IntentService> void handle(Class<T> type, BiConsumer<T, Intent> onHandleIntent) {
        // The intent given to the service is the one the receiver actually started, extras
        // included.
        Intent intent = started(type);
        onHandleIntent.accept(Robolectric.buildIntentService(type, intent).create().get(), intent);
    }

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        // Returns the first alarm whose PendingIntent targets the receiver, or null when none is
        // scheduled.
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    private static String dialogButton() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog is showing or it has no btOk button.
        Button ok = d == null || !d.isShowing() ? null : (Button) d.findViewById(R.id.btOk);
        return ok == null ? "" : ok.getText().toString();
    }
}
