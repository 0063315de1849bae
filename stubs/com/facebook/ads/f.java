// Stand-in for Facebook Audience Network's banner view, under the names the app calls (no
// network): a plain coloured bar; a() loads, b() destroys.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class f extends View implements a_2 {
    private final String placementId;
    private final e size;
    private c listener;
    private boolean destroyed;

    public f(Context context, String placementId, e size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
        setBackgroundColor(Color.rgb(0x3B, 0x59, 0x98));
    }

    public void setAdListener(c listener) {
        this.listener = listener;
    }

    public void a() {
        Answer.later(this, placementId, new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.a(f.this);
                }
            }
        }, listener);
    }

    public void b() {
        destroyed = true;
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (size.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
