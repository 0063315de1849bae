/*
 * Robolectric tests of the ads, network checks and lifecycle handling that a screen gets from the
 * base library. Each test seeds the "sp_ggww_mode" preferences, starts a TestActivity, waits until
 * the AdMob interstitial exists and then moves the main looper's clock forward so the delayed ad
 * answers arrive. setUp resets the singletons and points the config setting at a port where
 * nothing listens, so the config fetch fails and the stored values apply. Analytics events and
 * rewarded-video calls are checked by counting log lines.
 */
package com.quadenex.baselibrary;

import static com.quadenex.guangtouqiang.AppTestSupport.await;
import static com.quadenex.guangtouqiang.AppTestSupport.events;
import static com.quadenex.guangtouqiang.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadenex.guangtouqiang.AppTestSupport;
import com.quadenex.guangtouqiang.R;
import com.quadenex.guangtouqiang.SoundManager;
import com.quadenex.guangtouqiang.TestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences file whose values, once written before start, are the ones the screen is
     * told.
     */
    private final SharedPreferences config = context.getSharedPreferences("sp_ggww_mode", Context.MODE_PRIVATE);
    /**
     * Set by start, or directly by a test, and read by the assertions that follow.
     */
    private ActivityController<TestActivity> controller;
    private TestActivity activity;
    private ViewGroup adContainer;

    @Before
    public void setUp() throws Exception {
        // No config server: the stored values are what the screen is told.
        AppTestSupport.reset("http://127.0.0.1:1/params/");
    }

    /** Starts the screen and lets the ads load (Facebook's answer after 100 ms, AdMob's after 200 ms). */
    private void start(String... storedKeysAndValues) throws Exception {
        SharedPreferences.Editor editor = config.edit();
        // Arguments come in key and value pairs: start("a", "1", "b", "2") stores a=1 and b=2, so
        // the count must be even.
        for (int i = 0; i < storedKeysAndValues.length; i += 2) {
            editor.putString(storedKeysAndValues[i], storedKeysAndValues[i + 1]);
        }
        // commit, not apply, so the values are written before the activity is built.
        editor.commit();
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        activity = controller.get();
        adContainer = activity.findViewById(R.id.ad_container);
        // await runs the looper in 10 ms steps until AdMob's interstitial exists.
        await(() -> AdMobManager.getInstance().interstitialAd != null);
        // 300 ms covers both the 100 ms and the 200 ms ad answers.
        idle(300);
    }

    private long rewardedVideoLog(String message) {
        // Counts exact matches only, so "pause" does not also count longer messages that begin
        // with it.
        return ShadowLog.getLogsForTag("RewardedVideoAd").stream().filter(item -> item.msg.equals(message)).count();
    }

    @Test
    public void theFirstBannerLoadedShows() throws Exception {
        // 272 is 0x110, so both 256 (AdMob's 0x100 flag) and 16 are set; the Facebook banner,
        // which answers first at 100 ms, is expected to stay.
        start("key_show_banner_first_ad_state", "272");
        assertEquals(1, adContainer.getChildCount());
        assertTrue(adContainer.getChildAt(0) instanceof com.facebook.ads.AdView);
        // A second screen gets a banner of its own.
        ViewGroup second = Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(R.id.ad_container);
        // Uses await, not a fixed idle, because the second screen's load is timed from its own
        // start.
        await(() -> second.getChildCount() == 1);
    }

    @Test
    public void facebookOnlyBannerReplacesAdMobsThatLoadedFirst() throws Exception {
        // Stored without calling start, so the test can stop Facebook's first load before the
        // looper runs.
        config.edit().putString("key_show_banner_first_ad_state", "16").commit();
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        adContainer = activity.findViewById(R.id.ad_container);
        await(() -> AdMobManager.getInstance().interstitialAd != null);
        // Facebook's first banner never answers, so AdMob's shows first.
        FbAdManager.getInstance().destroy();
        idle(300);
        assertTrue(adContainer.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // A fresh Facebook load answers 100 ms later; state 16 lacks the 0x100 bit, so it takes
        // the container from AdMob's banner.
        FbAdManager.getInstance().loadBannerAd(activity);
        idle(100);
        assertTrue(adContainer.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void noBannerWhenTheShowSwitchIsOff() throws Exception {
        // The switch is stored as the text "false"; with it the container stays empty even after
        // both ads have loaded.
        start("key_now_show_banner_ad", "false");
        assertEquals(0, adContainer.getChildCount());
    }

    @Test
    public void showAdShowsTheFlaggedInterstitialOnEveryOtherCall() throws Exception {
        start();
        // Trace: the first call opens the interstitial (count 1), the second skips it, and the
        // third opens one again (count 2); the 300 ms idle gives the next interstitial time to
        // load.
        activity.showAd();
        assertEquals(1, events("admob_inters_onAdOpened"));
        idle(300);
        activity.showAd();
        assertEquals(1, events("admob_inters_onAdOpened"));
        activity.showAd();
        assertEquals(2, events("admob_inters_onAdOpened"));
    }

    @Test
    public void interstitialRulesFollowTheStateFlagsAndTheShowSwitch() throws Exception {
        // Without AdMob's flag (0x100), Facebook's loaded interstitial is shown.
        start("key_show_inter_first_ad_state", "16");
        assertTrue(FbAdManager.getInstance().isInterstitialReady());
        activity.showAd();
        // Showing uses up Facebook's interstitial, while AdMob's stays loaded and unused.
        assertFalse(FbAdManager.getInstance().isInterstitialReady());
        assertTrue(AdMobManager.getInstance().isInterstitialLoaded());
        // Clears the singletons so the second start in this test builds new managers.
        AppTestSupport.reset("http://127.0.0.1:1/params/");
        // With the show switch off, showAd leaves both networks' interstitials loaded even though
        // 272 allows both.
        start("key_now_show_inter_ad", "false", "key_show_inter_first_ad_state", "272");
        activity.showAd();
        assertTrue(AdMobManager.getInstance().isInterstitialLoaded());
        assertTrue(FbAdManager.getInstance().isInterstitialReady());
    }

    @Test
    public void withoutNetworkAMustConnectConfigAsksForIt() throws Exception {
        start("key_must_connect_net", "true");
        // The network is dropped after start, so the ads have loaded but showAd finds no
        // connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.showAd();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("4G | WIFI", shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(R.string.please_connect_net),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog takes the ad's place: no interstitial opened.
        assertEquals(0, events("admob_inters_onAdOpened"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        // The positive button leads to the data roaming settings screen.
        assertEquals("android.settings.DATA_ROAMING_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // Once the screen is gone, the check doesn't come back.
        controller.pause().stop().destroy();
        // 121 s of looper time pass after destroy, and the latest dialog is still the same object.
        idle(121000);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theRewardedVideoLoadsAndFollowsTheScreen() throws Exception {
        start();
        AdMobManager.getInstance().loadRewardedVideo(activity);
        idle(10);
        // Exact log counts for loadAd, pause, resume and destroy check that each lifecycle step of
        // the screen reaches the rewarded video once.
        assertEquals(1, rewardedVideoLog("loadAd ca-app-pub-0000000000000000/0000000003"));
        assertEquals(1, events("admob_video_onAdLoaded"));
        controller.pause().resume();
        assertEquals(1, rewardedVideoLog("pause"));
        assertEquals(1, rewardedVideoLog("resume"));
        controller.pause().stop().destroy();
        assertEquals(1, rewardedVideoLog("destroy"));
    }

    @Test
    public void pauseReportsAndDestroyReleasesAndEndsTheProcess() throws Exception {
        start();
        // Reports a sound as loaded before teardown, so destroy runs with the pool in use.
        shadowOf(SoundManager.getInstance().soundPool).notifyResourceLoaded(R.raw.cut_tree_voice, true);
        controller.pause();
        assertEquals(1, events("onPause TestActivity"));
        controller.stop().destroy();
        assertNull(SoundManager.getInstance().soundPool);
        assertFalse(FbAdManager.getInstance().isInterstitialReady());
        // Destroying the screen ends the app's own process, which Robolectric records instead of
        // carrying out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void networkChecks() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default connectivity reports an active network; a null context answers
        // false instead of throwing.
        assertTrue(NetUtil.isNetworkAvailable(context));
        assertFalse(NetUtil.isNetworkAvailable(null));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetUtil.isNetworkAvailable(context));
        // Google can't be reached from here: the check answers unreachable.
        NetUtil.googleReachable = true;
        NetUtil.checkGoogleReachable();
        await(() -> !NetUtil.googleReachable);

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // canUseGoogleAds needs all three conditions: channel "google", Play services installed
        // and Google reachable. Gms is missing first, then installed, then each later block turns
        // one condition off.
        AppUtil.channel = "google";
        NetUtil.googleReachable = true;
        assertFalse(NetUtil.canUseGoogleAds(context));
        shadowOf(context.getPackageManager()).installPackage(playServices);
        assertTrue(NetUtil.canUseGoogleAds(context));
        AppUtil.channel = "cn";
        assertFalse(NetUtil.canUseGoogleAds(context));
        AppUtil.channel = "google";
        NetUtil.googleReachable = false;
        assertFalse(NetUtil.canUseGoogleAds(context));
    }
}
