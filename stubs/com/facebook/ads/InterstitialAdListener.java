// Stand-in for Facebook Audience Network's InterstitialAdListener: the banner listener's four,
// plus shown and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
