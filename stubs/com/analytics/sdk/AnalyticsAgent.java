// Stand-in for the analytics agent: each event and its attributes are written to the log under the
// tag "AnalyticsAgent"; nothing is sent.
package com.analytics.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";

    public static void onEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void onEventWithAttributes(Context context, String event, Map<String, String> attributes) {
        Log.i(TAG, event + " " + attributes);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
