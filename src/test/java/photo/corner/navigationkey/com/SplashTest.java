/*
 * Robolectric tests for the two splash screens, the exit screen and the privacy page, run against
 * a local AppLinkServer that serves files from stubs/server/data and records install reports.
 * setUp routes plain HTTP through that server with the proxy system properties and clears
 * AppConfig's static lists and links. List loads run on AsyncTask threads, so tests send a
 * connectivity broadcast to start a load and then poll with waitFor, draining the main looper each
 * round so results are delivered. Offline cases clear the active network in the connectivity
 * shadow.
 */
package photo.corner.navigationkey.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppConfig;
import appserver.AppLinkServer;
import photo.corner.navigationkey.com.SplashExit.activities.ExitActivity;
import photo.corner.navigationkey.com.SplashExit.activities.FirstSplashActivity;
import photo.corner.navigationkey.com.SplashExit.activities.SecondSplashActivity;
import photo.corner.navigationkey.com.SplashExit.activities.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, exit and privacy screens against the app-link service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The six splash app names, in the order the server's splash answer lists them.
     */
    private static final List<String> SPLASH_APPS = Arrays.asList("Photo Frames", "Neon Keyboard", "Cake Editor",
            "Edge Lighting", "Assistive Touch", "Name Art");
    private static final String PACKAGE = "photo.corner.navigationkey.com";

    private AppLinkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which is read back through getPort.
        server = new AppLinkServer(0, Paths.get("stubs/server/data"));
        // With the proxy set to the local server, each plain-HTTP request goes to that server
        // whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        // These AppConfig fields are static and survive between tests, so each test starts with
        // empty lists and null links.
        AppConfig.splashApps = new ArrayList<>();
        AppConfig.exitApps = new ArrayList<>();
        AppConfig.acLink = null;
        AppConfig.privacyLink = null;
    }

    @After
    public void tearDown() {
        // Each test stops its server, and the next setUp starts a new one.
        server.stop();
    }

    private FirstSplashActivity launch() {
        // Starting from the package's launch intent also checks that the launcher entry is
        // FirstSplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        assertEquals(FirstSplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(FirstSplashActivity.class, launch).setup().get();
    }

    private NetworkInfo goOffline() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Returns the current network so a test can restore it; with null, the app sees no active
        // network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return online;
    }

    private void connectivityChanged() {
        // Sends the connectivity broadcast that a resumed splash reacts to, then runs the work
        // posted to the main thread.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10000 ms and fails with "timed out"; each round idles the
        // main looper so AsyncTask results posted from worker threads reach onPostExecute.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Reads txtName from each laid-out child, so only rows the grid has created are listed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    private static RecyclerView showsApps(Activity activity, int gridId, int count) throws InterruptedException {
        RecyclerView grid = activity.findViewById(gridId);
        // Waits until the grid is visible, its adapter holds count items and at least one child is
        // laid out, so names has rows to read.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == count
                && grid.getChildCount() > 0);
        return grid;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads the "gm" string from the package preference file, null when absent; the tests expect
     * "1" after a sent report and "0" after an offline start.
     */
    private String gm() {
        return app.getSharedPreferences(PACKAGE, 0).getString("gm", null);
    }

    @Test
    public void firstStartReportsTheInstallOnceAndAsksForStorage() throws Exception {
        FirstSplashActivity first = launch();
        waitFor(() -> server.installReports.size() == 1);
        // The first launch sends exactly one report, with the market name form-encoded.
        assertEquals("package=" + PACKAGE + "&market=Navigation+Key", server.installReports.get(0));
        assertEquals("1", gm());
        // The first start also requests both storage permissions, seen as a for-result start
        // carrying the permission names extra.
        Intent permissions = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                Arrays.asList(permissions.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));

        // The next start sends no report: its list load queues behind any report on the same executor.
        FirstSplashActivity again = launch();
        connectivityChanged();
        showsApps(again, R.id.rvApplist, 6);
        // After the second start's list has loaded, the server still holds only the first report.
        assertEquals(1, server.installReports.size());
    }

    @Test
    public void offlineStartKeepsTheReportPendingAndALaterStartSendsIt() throws Exception {
        // An offline first start sends nothing and leaves "0"; restoring the network and launching
        // again sends the pending report and sets "1".
        NetworkInfo online = goOffline();
        launch();
        assertEquals("0", gm());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        launch();
        waitFor(() -> server.installReports.size() == 1);
        assertEquals("1", gm());
    }

    @Test
    public void storageDenialToastsAndClosesWhileAGrantStays() {
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        FirstSplashActivity granted = launch();
        // Request code 111 with both results 0, meaning granted, keeps the screen open; a -1 for
        // the second permission shows the toast and finishes.
        granted.onRequestPermissionsResult(111, storage, new int[]{0, 0});
        assertFalse(granted.isFinishing());

        FirstSplashActivity denied = launch();
        denied.onRequestPermissionsResult(111, storage, new int[]{0, -1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
        assertTrue(denied.isFinishing());
    }

    @Test
    public void connectivityBringsTheSplashAppsAndACardOpensItsLink() throws Exception {
        FirstSplashActivity first = launch();
        // Clearing the starts from launch makes the card's view intent the next one.
        shadowOf(first).clearNextStartedActivities();
        connectivityChanged();
        RecyclerView grid = showsApps(first, R.id.rvApplist, 6);
        assertEquals(SPLASH_APPS, names(grid));
        // The exit list comes from its own request and fills AppConfig.exitApps with 3 entries.
        waitFor(() -> AppConfig.exitApps.size() == 3);
        // The splash answer is saved as splash_json, checked here by one app name it contains.
        assertTrue(AppConfig.getStringPreference(first, "splash_json").contains("Cake Editor"));

        // Card index 2 is the third app, and its link opens with ACTION_VIEW.
        grid.getChildAt(2).findViewById(R.id.card_view).performClick();
        Intent open = nextStarted(first);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.cakeeditor"), open.getData());
    }

    @Test
    public void offlineShowsTheSavedAnswerOnlyWhenItsStatusIsTrue() throws Exception {
        goOffline();
        // Offline, a saved answer with status false hides the grid and leaves acLink null.
        AppConfig.setStringPreference(app, "splash_json", "{\"status\":false,\"ac_link\":\"market://search?q=old\","
                + "\"data\":[{\"name\":\"Old\",\"logo\":\"\",\"link\":\"market://details?id=old\"}]}");
        FirstSplashActivity first = launch();
        connectivityChanged();
        assertEquals(View.GONE, first.findViewById(R.id.rvApplist).getVisibility());
        assertNull(AppConfig.acLink);

        // A saved answer with status true shows its one app on the next broadcast and copies its
        // ac_link; no report is sent, because the network stayed off.
        AppConfig.setStringPreference(app, "splash_json", "{\"status\":true,\"ac_link\":\"market://search?q=saved\","
                + "\"data\":[{\"name\":\"Saved\",\"logo\":\"\",\"link\":\"market://details?id=saved\"}]}");
        connectivityChanged();
        assertEquals(Arrays.asList("Saved"), names(showsApps(first, R.id.rvApplist, 1)));
        assertEquals("market://search?q=saved", AppConfig.acLink);
        assertEquals(0, server.installReports.size());
    }

    @Test
    public void firstSplashButtonsStartTheSecondSplashRateAndShowMore() throws Exception {
        FirstSplashActivity first = launch();
        shadowOf(first).clearNextStartedActivities();
        // Before any list has loaded there is no link to open, so show more toasts; the text is
        // compared exactly.
        first.findViewById(R.id.ll_showmore).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.ll_getstart).performClick();
        ShadowActivity.IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(SecondSplashActivity.class.getName(), next.intent.getComponent().getClassName());
        // Get started opens SecondSplashActivity for a result with request code 1020.
        assertEquals(1020, next.requestCode);

        first.findViewById(R.id.ll_rateus).performClick();
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), nextStarted(first).getData());

        connectivityChanged();
        showsApps(first, R.id.rvApplist, 6);
        first.findViewById(R.id.ll_showmore).performClick();
        // After a load, show more opens the ac_link the server gave.
        assertEquals(Uri.parse("market://search?q=pub:Photo+Corner"), nextStarted(first).getData());
    }

    @Test
    public void secondSplashShowsShuffledAppsSharesTheBannerAndOpensPrivacy() throws Exception {
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        // Building the second splash first asks for the overlay permission page.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(second).getNextStartedActivityForResult().intent.getAction());
        second.findViewById(R.id.iv_privacy).performClick();
        // With no privacy link loaded yet, privacy toasts a text of its own.
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());

        connectivityChanged();
        RecyclerView grid = showsApps(second, R.id.rv_splash_apps, 6);
        // The second splash may show the apps in any order, so only membership is checked.
        assertTrue(SPLASH_APPS.containsAll(names(grid)));

        // Share wraps an ACTION_SEND in a chooser, with a stream under the package name plus
        // ".provider" as its authority, and writes the banner to the external cache as image.png.
        second.findViewById(R.id.iv_share).performClick();
        Intent chooser = nextStarted(second);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PACKAGE + ".provider", stream.getAuthority());
        assertTrue(new File(second.getExternalCacheDir(), "image.png").length() > 0);

        // Once the link has loaded, privacy starts WebActivity, which sets a WebView as its
        // content view, so the view is the first child of android.R.id.content.
        second.findViewById(R.id.iv_privacy).performClick();
        Intent privacy = nextStarted(second);
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://studio.example/cafe/privacy/photo_corner.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void secondSplashRateMoreAndStart() throws Exception {
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        shadowOf(second).clearNextStartedActivities();
        // Rate works with no list loaded, while more only toasts until the ac_link arrives.
        second.findViewById(R.id.iv_rate).performClick();
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), nextStarted(second).getData());
        second.findViewById(R.id.iv_more).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());

        connectivityChanged();
        showsApps(second, R.id.rv_splash_apps, 6);
        second.findViewById(R.id.iv_more).performClick();
        assertEquals(Uri.parse("market://search?q=pub:Photo+Corner"), nextStarted(second).getData());
        // Start opens Base_Home for a result with request code 111.
        second.findViewById(R.id.iv_start).performClick();
        ShadowActivity.IntentForResult start = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(Base_Home.class.getName(), start.intent.getComponent().getClassName());
        assertEquals(111, start.requestCode);
    }

    @Test
    public void backOpensTheExitListAndConfirmingClosesBothSplashScreens() throws Exception {
        FirstSplashActivity first = launch();
        connectivityChanged();
        // The exit apps are loaded before the second splash is opened, so the exit screen has its
        // list.
        waitFor(() -> AppConfig.exitApps.size() == 3);
        first.findViewById(R.id.ll_getstart).performClick();
        Intent toSecond = shadowOf(first).getNextStartedActivityForResult().intent;
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class, toSecond).setup().get();
        shadowOf(second).clearNextStartedActivities();

        // Back on the second splash opens ExitActivity for a result with request code 3.
        second.onBackPressed();
        ShadowActivity.IntentForResult toExit = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), toExit.intent.getComponent().getClassName());
        assertEquals(3, toExit.requestCode);
        ExitActivity stay = Robolectric.buildActivity(ExitActivity.class, toExit.intent).setup().get();
        stay.findViewById(R.id.btn_no).performClick();
        // No finishes without setting a result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stay).getResultCode());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, toExit.intent).setup().get();
        // The exit screen shows the three exit apps in the order the server lists them.
        assertEquals(Arrays.asList("Screen Recorder", "Volume Slider", "Blur Photo"), names(showsApps(exit, R.id.rv_exit_apps, 3)));
        exit.findViewById(R.id.btn_yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());

        // Results are delivered by hand: RESULT_OK finishes the second splash, and passing its
        // result code to the first splash finishes that one too.
        shadowOf(second).receiveResult(toExit.intent, Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
        shadowOf(first).receiveResult(toSecond, shadowOf(second).getResultCode(), null);
        assertTrue(first.isFinishing());
    }
}
