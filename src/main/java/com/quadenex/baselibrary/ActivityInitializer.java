/*
 * Sets up an activity in two steps: prepare hides the title bar and goes fullscreen before content
 * is set, and init copies the manifest's "channel" meta-data into AppUtil.channel.
 */
package com.quadenex.baselibrary;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ActivityInitializer {

    /**
     * 设置窗口：无标题、全屏，需在setContentView之前调用
     */
    public static void prepare(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void init(Activity activity) {
        AppUtil.channel = AppLauncher.getMetaData(activity, "channel");
    }
}
