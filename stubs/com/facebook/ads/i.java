// Stand-in for Facebook Audience Network's interstitial listener, under the names the app calls:
// the banner listener's four, plus d(ad) shown and e(ad) dismissed.
package com.facebook.ads;

public interface i extends c {
    void d(a_2 ad);

    void e(a_2 ad);
}
