// Stand-in for Facebook Audience Network's interstitial, under the names the app calls (no
// network): a(listener), a() load, b() destroy, c() is loaded, d() show, which reports shown, then
// dismissed, and uses the ad up.
package com.facebook.ads;

import android.content.Context;

public class g implements a_2 {
    private final String placementId;
    private i listener;
    private boolean loaded;

    public g(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a() {
        Answer.later(this, placementId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    loaded = true;
                    listener.a(g.this);
                }
            }
        }, listener);
    }

    public void b() {
        loaded = false;
        listener = null;
    }

    public boolean c() {
        return loaded;
    }

    public void d() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.d(this);
            listener.e(this);
        }
    }
}
