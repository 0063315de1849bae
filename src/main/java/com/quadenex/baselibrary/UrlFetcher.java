/*
 * Runs HttpRequester.get on a new thread and delivers the result to the callback on the looper of
 * the thread that called fetchAsync, which must have one for the Handler to be built.
 */
package com.quadenex.baselibrary;

import android.os.Handler;

public class UrlFetcher {


    public static void fetchAsync(final String url, final StringCallback callback) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = HttpRequester.get(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response);
                    }
                });
            }
        }).start();
    }

    public interface StringCallback {
        void onResult(String result);
    }
}
