/*
 * Starts MainActivity against a local HTTP server whose URL goes in through the alerts.url system
 * property, then checks what myAlerts posts and stores. Each test sets the JSON answer before
 * start, which waits for queued AsyncTask work and then idles the main looper, so posting is over
 * before any assertion runs.
 */
package com.velvivel.plus2048;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * id and date go in as plain numbers through %d, so no leading zeros are kept.
     */
    private static final String ALERT = "{\"alert\":[{\"id\":%d,\"msgtitle\":\"New\",\"title\":\"Cup\","
        + "\"note\":\"Play now\",\"url\":\"http://127.0.0.1/cup\",\"date\":%d}]}";
    private static final String NEW_ALERT = String.format(ALERT, 3, 15062026);
    private final myAlerts alerts = new myAlerts(getApplication());
    private final NotificationManager manager = getApplication().getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    /**
     * Read before any test overrides the property, so stopAlertServer can put the earlier value
     * back.
     */
    private final String alertsUrl = System.getProperty("alerts.url");
    private HttpServer server;
    private volatile String answer;
    private volatile int requests;

    @Before
    public void startAlertServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game-alert", exchange -> {
            // Counted so the offline test can check that no request arrived.
            requests++;
            // A length of 0 sends the body chunked, so an answer of any length, even empty, is
            // accepted.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(answer.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        System.setProperty("alerts.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/game-alert");
    }

    @After
    public void stopAlertServer() {
        server.stop(0);
        System.setProperty("alerts.url", alertsUrl);
    }

    private void start(String answer, boolean online) throws Exception {
        this.answer = answer;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Cleared before setup, so onCreate already sees no active network.
        if (!online) shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller.setup();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so this countdown runs only
        // after work queued earlier has finished; the wait is capped at 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // Runs whatever the background work posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewAlertIsPostedOnce() throws Exception {
        start(NEW_ALERT, true);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Cup", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play now", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://127.0.0.1/cup", tap.getDataString());
        // The posted id becomes the stored viewed id.
        assertEquals(3, alerts.GetNotificationViewed());

        manager.cancelAll();
        start(NEW_ALERT, true);
        // Once id 3 is stored, the same alert is not posted a second time.
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelNotificationRemovesThePostedAlert() throws Exception {
        start(NEW_ALERT, true);
        // Uses the id of the notification actually posted, not the alert id.
        alerts.cancelNotification(notifications.getActiveNotifications()[0].getId());
        assertEquals(0, notifications.size());
    }

    @Test
    public void onlyANewerAlertDatedFromTheCutoffIsPosted() throws Exception {
        // Presets the stored id, so only ids above 5 count as newer.
        alerts.setNotificationViewed(5);
        // empty, malformed, not newer: the stored id is kept
        for (String answer : new String[] {"", "{\"alert\":[{\"id\":9}]}", String.format(ALERT, 5, 15062026)}) {
            start(answer, true);
            assertEquals(5, alerts.GetNotificationViewed());
        }
        // dated before 25122015: stored all the same
        start(String.format(ALERT, 6, 24122015), true);
        assertEquals(6, alerts.GetNotificationViewed());
        assertEquals(0, notifications.size());
        // 05012026, a day from 1 to 9, comes as the number 5012026
        start(String.format(ALERT, 7, 5012026), true);
        // Id 7 is newer and its date passes the cutoff even without a leading zero, so it is
        // posted.
        assertEquals(1, notifications.size());
    }

    @Test
    public void withNoNetworkTheServerGetsNoRequest() throws Exception {
        start(NEW_ALERT, false);
        assertEquals(0, requests);
    }
}
