// Stand-in for Facebook Audience Network's AdView, the banner (no network): a plain coloured bar.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize size;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
        setBackgroundColor(Color.rgb(0x3B, 0x59, 0x98));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Audience Network, nothing is fetched: about 100 ms later a non-empty placement id
     * reports loaded, and an empty one an error.
     */
    public void loadAd() {
        Answer.later(this, placementId, new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        }, listener);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (size.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
