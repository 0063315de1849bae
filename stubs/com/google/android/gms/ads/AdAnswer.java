// Part of the Google Mobile Ads stand-in (no network): answers an ad load later on the main
// thread, loaded when an ad unit id is set, failed (no fill) when it is empty.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class AdAnswer {
    static final int ERROR_CODE_NO_FILL = 3;
    /** AdMob's stand-ins answer after Facebook's, which answer after 100 ms. */
    static final long ANSWER_DELAY_MS = 200;

    static void answerLater(final String adUnitId, final Runnable onLoaded, final AdListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(adUnitId)) {
                    onLoaded.run();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        }, ANSWER_DELAY_MS);
    }
}
