/*
 * A callback with no arguments, so the listener learns only that a load happened.
 */
package com.quadenex.baselibrary;

/**
 * Told when a banner ad has loaded.
 */
public interface BannerLoadListener {
    void onAdLoaded();
}
