/*
 * Robolectric tests that start the app's launcher activity against fake browsers registered in the
 * shadow package manager, and check the resulting VIEW intent and the log events the app sends.
 * Before each test a local HTTP receiver starts on a free port, and its URL is published through
 * the applog.endpoint system property, so it is in place before any activity launches. The
 * receiver decodes each request's query string into the events queue, and event() waits on that
 * queue for a named event. installBrowser, launch and view are static so that Start can reuse
 * them.
 */
package com.tordatia.merchant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The receiver's threads add to this queue and the test thread reads it, so a blocking queue
     * lets event() wait for reports sent in the background.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private HttpServer receiver;

    /** Installs a browser for https links, with a Custom Tabs service when asked. */
    static void installBrowser(String pkg, boolean customTabs) throws Exception {
        // Filters registered on this shadow are what queryIntentActivities and queryIntentServices
        // return, which is how TwaProviderPicker finds browsers.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName view = new ComponentName(pkg, pkg + ".View");
        pm.addActivityIfNotPresent(view);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        pm.addIntentFilterForActivity(view, https);
        if (customTabs) {
            ComponentName tabs = new ComponentName(pkg, pkg + ".Tabs");
            pm.addServiceIfNotPresent(tabs);
            // The action must equal the one the picker passes to queryIntentServices, or the
            // browser counts as having no Custom Tabs service.
            pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        }
    }

    static LauncherActivity launch(String data) {
        // Null data gives an intent without a URI, and the tests then expect the default start
        // URL.
        Intent intent = new Intent(Intent.ACTION_MAIN, data == null ? null : Uri.parse(data));
        // setup() runs create, start and resume, so the launch done in onCreate has already
        // happened when get() returns.
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    static Intent view(String data) {
        // Gives the intent the launcher started, or null if it started none.
        return shadowOf(launch(data)).getNextStartedActivity();
    }

    @Before
    public void startReceiver() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/api/pub/applog", ex -> {
            // The whole query is decoded at once, so "e=launch&v=1.0&..." keeps its & separators,
            // which event() and the assertions match on.
            events.add(URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8"));
            // A length of -1 sends the 200 status with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        receiver.start();
        System.setProperty("applog.endpoint", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/api/pub/applog");
    }

    @After
    public void stopReceiver() {
        receiver.stop(0);
    }

    private String event(String name) throws InterruptedException {
        String e;
        while ((e = events.poll(5, TimeUnit.SECONDS)) != null) if (e.startsWith("e=" + name + "&")) return e;
        throw new AssertionError("no " + name + " event");
    }

    @Test
    public void launchesChromeWithCustomTabs() throws Exception {
        installBrowser("com.android.chrome", true);
        Intent view = view(null);
        assertEquals(Uri.parse("https://shop-backend.example/"), view.getData());
        assertEquals("com.android.chrome", view.getPackage());
        String launch = event("launch");
        assertTrue(launch, launch.contains("&v=1.0&") && launch.contains("chrome=yes") && launch.endsWith("using=com.android.chrome"));
    }

    @Test
    public void launchesThroughPickerWhenChromeLacksCustomTabs() throws Exception {
        installBrowser("com.android.chrome", false);
        installBrowser("org.example.tabs", true);
        // Chrome without a Custom Tabs service loses to the other browser, which has one.
        assertEquals("org.example.tabs", view(null).getPackage());
        String launch = event("launch");
        assertTrue(launch, launch.contains("picker=1:org.example.tabs chrome=no") && launch.endsWith("using=picker"));
    }

    @Test
    public void opensGivenLink() {
        assertEquals(Uri.parse("https://shop-backend.example/item/7"), view("https://shop-backend.example/item/7").getData());
    }

    @Test
    public void deadEndpointDoesNotStopLaunch() {
        // With the receiver stopped, the report cannot be delivered, yet the launch must still
        // produce the VIEW intent.
        receiver.stop(0);
        assertEquals(Uri.parse("https://shop-backend.example/"), view(null).getData());
    }

    @Test
    public void orientationByApiLevel() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, launch(null).getRequestedOrientation());
        // SDK_INT is set to 35 only after the launch, so the assertion shows that the orientation
        // was fixed at creation.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        LauncherActivity activity = launch(null);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void crashIsReportedThenPassedOn() throws Exception {
        Throwable[] passedOn = new Throwable[1];
        // A one-element array lets the lambda store the exception. The handler is set before
        // onCreate so the app's crash handling can pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // Joining makes sure passedOn is filled before it is checked, and event() waits for the
        // report.
        crashing.join();
        assertTrue(event("crash").contains("IllegalStateException: boom"));
        assertEquals("boom", passedOn[0].getMessage());
    }

    @Test
    public void delegationServiceIsBound() {
        Intent bind = new Intent("android.support.customtabs.trusted.TRUSTED_WEB_ACTIVITY_SERVICE")
                .setPackage("com.tordatia.merchant");
        assertEquals(DelegationService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(bind, 0).serviceInfo.name);
        assertNotNull(Robolectric.buildService(DelegationService.class, bind).create().get().onBind(bind));
    }
}
