/*
 * Launches the app's real launcher activity against a local static file server so a person can see
 * what it shows; it asserts nothing. It starts python3's http.server on a fixed port with
 * stubs/config-server as its directory, waits until the port accepts connections, points
 * baselibrary.config_url at it, builds the activity from the launch intent and runs for about
 * three seconds of both real and looper time. It then prints the visible view tree and any dialog
 * that is showing. The server process is destroyed in finally, even when a step throws.
 */
package com.quadenex.guangtouqiang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: serves the stand-in config server from stubs/config-server on 127.0.0.1, points the
 * config setting at it, starts the launcher activity in Robolectric and prints what is on screen.
 * Run by name: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int PORT = 8731;

    @Test
    public void start() throws Exception {
        // The output is discarded so the child never blocks on a full pipe; python3 has to be on
        // PATH.
        Process server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(PORT), "--bind", "127.0.0.1")
                .directory(new File("stubs/config-server")).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // The config URL must point at a listening server before the activity starts, or its
            // fetch fails.
            waitForPort();
            System.setProperty("baselibrary.config_url", "http://127.0.0.1:" + PORT + "/params/");
            Context context = RuntimeEnvironment.getApplication();
            // The activity is found from the manifest's launch intent, so this run follows
            // whichever activity is declared as the launcher.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // 300 rounds of a 10 ms sleep plus 10 ms of looper idle: real time lets answers arrive
            // from other threads, and looper time runs posted work.
            for (int i = 0; i < 300; i++) {
                Thread.sleep(10);
                AppTestSupport.idle(10);
            }
            print(activity.getWindow().getDecorView(), "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog showing:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        } finally {
            server.destroy();
        }
    }

    private static void waitForPort() throws InterruptedException {
        // Up to 100 tries, 50 ms apart (about 5 s), before giving up.
        for (int i = 0; i < 100; i++) {
            // A connection that opens shows the server is listening; try-with-resources closes it
            // at once.
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the config server did not start on port " + PORT);
    }

    private static void print(View view, String indent) {
        // Skips hidden or gone views together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print no #name.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String tag = view.getTag() == null ? "" : " tag=" + view.getTag();
        System.out.println(indent + view.getClass().getName() + (id.isEmpty() ? "" : " #" + id) + text + tag);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
