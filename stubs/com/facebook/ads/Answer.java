// Part of the Facebook Audience Network stand-in (no network): answers a load later on the main
// thread, loaded with a placement id, an error without one.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class Answer {
    static final long DELAY_MS = 100;

    static void later(final Ad ad, final String placementId, final Runnable onLoaded, final AdListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(placementId)) {
                    onLoaded.run();
                } else if (listener != null) {
                    listener.onError(ad, new AdError());
                }
            }
        }, DELAY_MS);
    }
}
