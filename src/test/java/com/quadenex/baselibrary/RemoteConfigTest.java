/*
 * Tests the remote config path end to end against a local HttpServer: the fetch of
 * app_params.json, the rules for saving its values into "sp_ggww_mode", what listeners are told,
 * and what a screen does with the result (banner choice, update dialog, the draggable store icon
 * and its web page). setUp serves whatever body and status the test has set, on a free port, and
 * points the config setting at it; tearDown stops the server. Tests either call RemoteConfig.fetch
 * with a recording listener or start a TestActivity and wait for the request and a banner.
 */
package com.quadenex.baselibrary;

import static com.quadenex.guangtouqiang.AppTestSupport.await;
import static com.quadenex.guangtouqiang.AppTestSupport.events;
import static com.quadenex.guangtouqiang.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadenex.guangtouqiang.AppTestSupport;
import com.quadenex.guangtouqiang.R;
import com.quadenex.guangtouqiang.TestActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private HttpServer server;
    /**
     * volatile because the test thread writes these between fetches while the server's handler
     * thread reads them.
     */
    private volatile String body = "{}";
    private volatile int status = 200;
    /**
     * Counts requests across all fetches in one test, so a test can tell whether a resume fetched
     * again.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences config = context.getSharedPreferences("sp_ggww_mode", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which is read back with getAddress to build the config URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served; a request for any other path gets HttpServer's default 404.
        server.createContext("/params/comquadenexguangtouqiang/app_params.json", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        AppTestSupport.reset("http://127.0.0.1:" + server.getAddress().getPort() + "/params/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** What a fetch told its listener. */
    private static class Told implements RemoteConfig.ConfigListener {
        /**
         * A list rather than a single field, so a fetch that tells a null version shows one null
         * entry and a fetch that tells none shows no entry.
         */
        final List<VersionInfo> versions = new ArrayList<>();
        int banner;
        int inter;
        Boolean connected;
        boolean appStore;

        public void onVersionChanged(VersionInfo vb) {
            versions.add(vb);
        }

        public void onInterStateChanged(int state) {
            inter = state;
        }

        public void onBannerStateChanged(int state) {
            banner = state;
        }

        public void onConnectStateChanged(boolean connectSuccess) {
            connected = connectSuccess;
        }

        public void onAppStoreStateChanged(boolean showMenuOrStore) {
            appStore = showMenuOrStore;
        }
    }

    private Told fetch(String json) throws Exception {
        body = json;
        Told told = new Told();
        RemoteConfig.fetch(context, told);
        // The wait ends once the connect state is told; the other fields are read after that.
        await(() -> told.connected != null);
        return told;
    }

    private ActivityController<TestActivity> controller;

    /**
     * Waits for both a request to the server and a banner in the container, so the fetch has
     * happened and ads are showing before the test asserts.
     */
    private TestActivity startScreen(String json) throws Exception {
        body = json;
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        await(() -> requests.get() > 0 && ((ViewGroup) controller.get().findViewById(R.id.ad_container)).getChildCount() > 0);
        return controller.get();
    }

    /**
     * Expects the store icon to be the root's last child and returns null when the last child is
     * anything else.
     */
    private ImageView appStoreIcon(TestActivity activity) {
        RelativeLayout root = activity.findViewById(R.id.root);
        View last = root.getChildAt(root.getChildCount() - 1);
        return last == AppStoreIcon.getInstance().iconView ? (ImageView) last : null;
    }

    @Test
    public void theScreenFetchesSavesAndAppliesTheConfig() throws Exception {
        TestActivity activity = startScreen("{\"key_show_banner_first_ad_state\": \"256\", \"key_show_inter_first_ad_state\": \"16\","
                + " \"key_appstore_url\": \"http://127.0.0.1/store.html\", \"key_admob_banner_id\": \"banner-1\"}");
        // Values from the server are stored in the preferences as text.
        assertEquals("256", config.getString("key_show_banner_first_ad_state", null));
        assertEquals("banner-1", config.getString("key_admob_banner_id", null));
        // State 256 lets AdMob's banner replace Facebook's, which answers first.
        idle(300);
        ViewGroup adContainer = activity.findViewById(R.id.ad_container);
        assertTrue(adContainer.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appStoreIcon(activity).getLayoutParams();
        assertEquals(View.VISIBLE, appStoreIcon(activity).getVisibility());
        // The icon is placed against the top of the root layout.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        // Connected: the next resume fetches no more.
        controller.pause().resume();
        Thread.sleep(100);
        idle(100);
        assertEquals(1, requests.get());
    }

    @Test
    public void offlineTheStoredValuesAreToldUnconnected() throws Exception {
        // Offline and with the server stopped, fetch answers from the stored values within the
        // call, since the listener is read right after it with no await.
        config.edit().putString("key_show_banner_first_ad_state", "256").putString("key_appstore_url", "http://x").commit();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop(0);
        Told told = new Told();
        RemoteConfig.fetch(context, told);
        assertEquals(256, told.banner);
        // The inter state was never stored, so it is 272; the stored non-empty store URL makes
        // appStore true.
        assertEquals(272, told.inter);
        assertTrue(told.appStore);
        assertFalse(told.connected);
    }

    @Test
    public void savingFollowsTheConfigRules() throws Exception {
        // Missing and -1 states default to 272.
        Told told = fetch("{\"key_show_banner_first_ad_state\": \"-1\"}");
        assertEquals(272, told.banner);
        assertEquals(272, told.inter);
        assertTrue(told.connected);
        // An empty value keeps the stored one; a localized value wins.
        config.edit().putString("key_admob_banner_id", "old").commit();
        // The localized key is "key_appstore_url_" plus the default language, e.g.
        // key_appstore_url_en, and its value is saved under the plain key.
        told = fetch("{\"key_admob_banner_id\": \"\", \"key_appstore_url\": \"http://a\", \"key_appstore_url_"
                + AppUtil.getLanguage() + "\": \"http://b\"}");
        assertEquals("old", config.getString("key_admob_banner_id", null));
        assertEquals("http://b", config.getString("key_appstore_url", null));
        assertTrue(told.appStore);
        // A reply with the error marker saves nothing, yet counts as connected.
        status = 404;
        // With 404, HttpRequester returns "ggww_response_error:404" without reading the body, so
        // "new" is never seen and no version is told.
        told = fetch("{\"key_admob_banner_id\": \"new\"}");
        assertEquals("old", config.getString("key_admob_banner_id", null));
        assertTrue(told.connected);
        assertTrue(told.versions.isEmpty());
        // No server: not connected.
        server.stop(0);
        // With the server stopped, HttpRequester's connect fails and returns "", which is told as
        // not connected even though the network is still up.
        assertFalse(fetch("{}").connected);
    }

    @Test
    public void theMustUpdateFlagIsParsedFromText() throws Exception {
        // An empty config tells a null VersionInfo.
        assertNull(fetch("{}").versions.get(0));
        // Case is ignored: "TRUE" counts and "yes" does not; versionCode comes out as 1 although
        // the JSON gives none.
        VersionInfo info = fetch("{\"key_versioin_must_update\": \"TRUE\"}").versions.get(0);
        assertTrue(info.mustUpdate);
        assertEquals(1, info.versionCode);
        assertFalse(fetch("{\"key_versioin_must_update\": \"yes\"}").versions.get(0).mustUpdate);
    }

    /**
     * Two %s slots, for the must-update flag and the Play link; the localized find-new-version tip
     * sits beside the plain one, and the dialog title shows the localized text.
     */
    private static final String UPDATE = "{\"key_versioin_must_update\": \"%s\", \"key_version_code\": \"2\","
            + " \"key_version_name\": \"2.0\", \"key_version_describe\": \"Faster\", \"key_new_version_url\": \"http://u\","
            + " \"key_new_version_url_for_googleplay\": \"%s\", \"key_tip_find_new_version\": \"New\","
            + " \"key_tip_find_new_version_" + AppUtil.getLanguage() + "\": \"New version\","
            + " \"key_tip_version_name\": \"Version\", \"key_tip_update_content\": \"Content\","
            + " \"key_tip_download\": \"Download\", \"key_tip_cancel\": \"Cancel\"}";

    @Test
    public void aNewerVersionOpensTheUpdateDialog() throws Exception {
        // The test expects version 2 to count as newer, so the update dialog is open right after
        // start.
        TestActivity activity = startScreen(String.format(UPDATE, "false", "market://details?id=x"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        // The message has the form "<version tip>: <name>\n\n<content tip>: <description>", here
        // "Version: 2.0\n\nContent: Faster".
        assertEquals("Version: 2.0\n\nContent: Faster", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // With a Play link present, Download opens that link instead of key_new_version_url.
        assertEquals("market://details?id=x", intent.getDataString());
    }

    @Test
    public void aMustUpdateDialogHasNoCancelAndComesBack() throws Exception {
        TestActivity activity = startScreen(String.format(UPDATE, "true", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("http://u", shadowOf(activity).getNextStartedActivity().getDataString());
        // 600 ms after the click a different dialog object is showing.
        idle(600);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theAppStoreIconDragsAndOpensTheStorePage() throws Exception {
        TestActivity activity = startScreen("{\"key_appstore_url\": \"http://127.0.0.1/store.html\"}");
        ImageView icon = appStoreIcon(activity);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Drag trace: down at (10, 10) and move to (60, 80) give margins of 50 and 70, the move's
        // offsets from the down point.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 80, 0));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        assertEquals(50, params.leftMargin);
        assertEquals(70, params.topMargin);
        // A down and an up at the same point with no move between them count as a tap and open the
        // store dialog.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 80, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 80, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(R.id.webview_layout)).getChildAt(0);
        assertEquals("http://127.0.0.1/store.html", shadowOf(webView).getLastLoadedUrl());
        View progress = dialog.findViewById(R.id.progressbar);
        // The progress bar shows while the page loads, and onPageFinished hides it.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/store.html");
        assertEquals(View.GONE, progress.getVisibility());
        // Without a URL the icon hides.
        config.edit().remove("key_appstore_url").commit();
        server.stop(0);
        Robolectric.buildActivity(TestActivity.class).setup();
        await(() -> icon.getVisibility() == View.GONE);
    }

    @Test
    public void storeLinksOpenAndAreReported() throws Exception {
        TestActivity activity = startScreen("{\"key_appstore_url\": \"http://127.0.0.1/store.html\"}");
        // Opens the store dialog directly, without tapping the icon.
        WebViewDailogUtils.getInstance().show(activity);
        WebView webView = (WebView) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview_layout)).getChildAt(0);
        // The bridge registered under "gw_globle_action" is the WebViewDailogUtils instance
        // itself.
        WebViewDailogUtils store = (WebViewDailogUtils) shadowOf(webView).getJavascriptInterface("gw_globle_action");
        store.backContent("http://a;;market://details?id=b");
        assertEquals("market://details?id=b", shadowOf(activity).getNextStartedActivity().getDataString());
        store.backContent("http://a");
        assertEquals("http://a", shadowOf(activity).getNextStartedActivity().getDataString());
        // Each backContent call reports one appstore_click event.
        assertEquals(2, events("appstore_click"));
        // Only the store's own site stays in the view that holds the bridge; other pages open outside.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A page on another host is started as an outside activity, and the web view's last URL
        // stays the same.
        client.shouldOverrideUrlLoading(webView, "http://other.example/page");
        assertEquals("http://127.0.0.1/store.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/more.html");
        assertEquals("http://127.0.0.1/more.html", shadowOf(webView).getLastLoadedUrl());
    }
}
