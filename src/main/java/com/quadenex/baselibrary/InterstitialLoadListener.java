/*
 * A callback with no arguments; the listener learns only that an interstitial is ready.
 */
package com.quadenex.baselibrary;

/**
 * Told when an interstitial ad has loaded.
 */
public interface InterstitialLoadListener {
    void onAdLoaded();
}
