/*
 * Shared helpers for the app's Robolectric tests. reset must run before each test that starts a
 * screen, because the library keeps its managers in static instance fields that would otherwise
 * carry over from test to test. idle moves the paused main looper's clock forward, await mixes
 * real sleeps with looper time, and events and lastEvent read the "AnalyticsAgent" log tag.
 */
package com.quadenex.guangtouqiang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadenex.baselibrary.AdController;
import com.quadenex.baselibrary.AdMobManager;
import com.quadenex.baselibrary.AppStoreIcon;
import com.quadenex.baselibrary.FbAdManager;
import com.quadenex.baselibrary.WebViewDailogUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** What the app's tests share: fresh singletons, the main looper's clock, and reported events. */
public final class AppTestSupport {

    /** Fresh singletons, and the config setting pointed at a closed port on this machine. */
    public static void reset(String configUrl) throws Exception {
        // Set first, before any fetch reads the config setting.
        System.setProperty("baselibrary.config_url", configUrl);
        SoundManager.instance = null;
        AdController.instance = null;
        AdMobManager.instance = null;
        FbAdManager.instance = null;
        WebViewDailogUtils.instance = null;
        // AppStoreIcon's field is not reachable directly, so reflection clears it.
        Field icon = AppStoreIcon.class.getDeclaredField("instance");
        icon.setAccessible(true);
        icon.set(null, null);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run until the condition holds, for answers from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s of real time; each round sleeps 10 ms for other threads, then runs
        // 10 ms of queued main-looper work.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle(10);
        }
    }

    /** The reported events (AnalyticsAgent's log) that start with the given name. */
    public static long events(String name) {
        return ShadowLog.getLogsForTag("AnalyticsAgent").stream()
                .filter(item -> item.msg.equals(name) || item.msg.startsWith(name + " ")).count();
    }

    public static String lastEvent(String name) {
        return ShadowLog.getLogsForTag("AnalyticsAgent").stream()
                .filter(item -> item.msg.startsWith(name + " ")).reduce((a, b) -> b)
                .map(item -> item.msg).orElse(null);
    }
}
