/*
 * Chooses between AdMob and Facebook banners and interstitials through the AdMobManager and
 * FbAdManager singletons, gated by RemoteConfig switches. Bit masks, 0x100 for AdMob and 0x10 for
 * Facebook, say which networks may be shown, and adState records which banners have loaded in the
 * current round. initAds must run before showBanner or showAd do real work, since a call made
 * before initialization only initializes. When RemoteConfig requires a connection and none exists,
 * showAd prompts instead, and a handler keeps rechecking until the device is online.
 */
package com.quadenex.baselibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

public class AdController {

    private boolean initialized = false;
    // Bit flags for the ad networks: 0x100 = AdMob, 0x10 = Facebook
    private int showBannerState = 0x110;
    private int showInterState = 0x110;
    private AdView adMobBanner;
    private com.facebook.ads.AdView facebookAdView;
    /**
     * Bits of banners that have loaded since the last showBanner call; it is reset there so a new
     * container starts with no banner.
     */
    private int adState = AD_INVALID;
    private static final int AD_INVALID = 0;
    private static final int AD_FACEBOOK_UI = 0x10;
    private static final int AD_ADMOB_UI = 0x100;

    private Activity activity;
    private FrameLayout container;
    public static AdController instance;

    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    /**
     * Starts both interstitial loads once; the initialized flag makes later calls no-ops, so a new
     * activity does not rebuild them.
     */
    public void initAds(Activity activity) {
        if (!initialized) {
            AdMobManager.getInstance().init(activity);
            AdMobManager.getInstance().loadInterstitial(activity);
            FbAdManager.getInstance().loadInterstitialAd(activity);
            initialized = true;
        }
    }

    public void showBanner(final Activity activity, final FrameLayout adContainer, int showBannerState) {
        if (RemoteConfig.isBannerAdShown(activity)) {
            // On the first call this only initializes and returns without creating banners, which
            // is why BaseAdActivity calls initAds before showBanner.
            if (!initialized) {
                initAds(activity);
            } else {
                container = adContainer;
                this.showBannerState = showBannerState;
                adState = AD_INVALID;
                // Both listeners are registered again here because the AdMob listener clears the
                // registrations after a load, and a new round needs them back.
                AdMobManager.getInstance().setBannerListener(adMobBannerListener);
                adMobBanner = AdMobManager.getInstance().createBannerAd(activity);
                FbAdManager.getInstance().setBannerListener(facebookBannerListener);
                facebookAdView = FbAdManager.getInstance().loadBannerAd(activity);
            }
        }
    }

    public void setShowInterState(int showInterState) {
        this.showInterState = showInterState;
    }

    public void showAd(final Activity activity) {
        if (RemoteConfig.isInterAdShown(activity)) {
            if (checkNetworkAndPrompt(activity)) {
                handler.removeCallbacks(checkNetworkRunnable);
                // Any pending recheck is dropped first so repeated offline calls keep a single
                // timer; the first recheck comes 120 s later, then every 60 s while still offline.
                handler.postDelayed(checkNetworkRunnable, 120 * 1000);
            } else {
                if (!initialized) {
                    initAds(activity);
                } else {
                    // Priority is a loaded AdMob ad allowed by showInterState, then a ready
                    // Facebook ad allowed by it, then any loaded AdMob ad, then Facebook. With
                    // showInterState 0x10 and both loaded, Facebook shows; if Facebook is not
                    // ready, the third branch still shows AdMob.
                    if (AdMobManager.getInstance().isInterstitialLoaded() && (showInterState & AD_ADMOB_UI) != 0) {
                        AdMobManager.getInstance().showInterstitial(activity);
                    } else if (FbAdManager.getInstance().isInterstitialReady() && (showInterState & AD_FACEBOOK_UI) != 0) {
                        FbAdManager.getInstance().showInterstitial(activity);
                    } else if (AdMobManager.getInstance().isInterstitialLoaded()) {
                        AdMobManager.getInstance().showInterstitial(activity);
                    } else {
                        FbAdManager.getInstance().showInterstitial(activity);
                    }
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that first builds the singleton, so rechecks run there,
     * using the activity stored by the last check.
     */
    private final Handler handler = new Handler();

    private Runnable checkNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            if (checkNetworkAndPrompt(activity)) {
                handler.postDelayed(this, 60 * 1000);
            }
        }
    };

    /**
     * Keeps at most one prompt on screen; only the OK button sets it back, and because the dialog
     * is not cancelable, OK is the only way out.
     */
    private boolean canShowNetDialog = true;

    /**
     * Returns true whenever a connection is required and missing, even while the prompt is already
     * up, so callers skip ads while offline.
     */
    private boolean checkNetworkAndPrompt(final Activity activity) {
        this.activity = activity;
        boolean showDialog = false;
        if (RemoteConfig.isMustConnectNet(activity) && !NetUtil.isNetworkAvailable(activity)) {
            if (canShowNetDialog) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setTitle("4G | WIFI");
                builder.setMessage(activity.getResources().getString(R.string.please_connect_net));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canShowNetDialog = true;
                        // Tries the data roaming settings screen first and falls back to the
                        // wireless settings screen if starting it throws.
                        try {
                            Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                            activity.startActivity(intent);
                        }
                    }
                });
                builder.show();
                canShowNetDialog = false;
            }
            showDialog = true;
        }
        return showDialog;
    }

    public void resumeAds(Activity activity) {
        AdMobManager.getInstance().resumeRewardedVideo(activity);
    }

    public void pauseAds(Activity activity) {
        AdMobManager.getInstance().pauseRewardedVideo(activity);
    }

    public void destroyAds(Activity activity) {
        handler.removeCallbacks(checkNetworkRunnable);
        AdMobManager.getInstance().destroyRewardedVideo(activity);
        FbAdManager.getInstance().destroy();
        AdMobManager.getInstance().setBannerListener(null);
        FbAdManager.getInstance().setBannerListener(null);
    }

    /**
     * With showBannerState 0x100, suppose Facebook loads first and is attached. When AdMob loads,
     * adState becomes 0x110 and Facebook is not allowed, so its view is removed and AdMob is
     * attached. Both listeners are then cleared, so neither banner replaces AdMob.
     */
    private BannerLoadListener adMobBannerListener = new BannerLoadListener() {

        @Override
        public void onAdLoaded() {
            if (container != null && adMobBanner != null) {
                adState |= AD_ADMOB_UI;
                if ((adState & AD_FACEBOOK_UI) == 0) {
                    attachView(container, adMobBanner);
                } else if ((showBannerState & AD_FACEBOOK_UI) == 0) {
                    if (facebookAdView != null) {
                        container.removeView(facebookAdView);
                    }
                    attachView(container, adMobBanner);
                }
                AdMobManager.getInstance().setBannerListener(null);
                // Facebook's banner still replaces this one when AdMob isn't in the state.
                if ((showBannerState & AD_ADMOB_UI) != 0) {
                    FbAdManager.getInstance().setBannerListener(null);
                }
            }
        }
    };

    /**
     * Mirrors the AdMob listener but never unregisters, so a Facebook load replaces AdMob whenever
     * its listener is still set and showBannerState lacks the AdMob bit.
     */
    private BannerLoadListener facebookBannerListener = new BannerLoadListener() {

        @Override
        public void onAdLoaded() {
            if (container != null && facebookAdView != null) {
                adState |= AD_FACEBOOK_UI;
                if ((adState & AD_ADMOB_UI) == 0) {
                    attachView(container, facebookAdView);
                } else if ((showBannerState & AD_ADMOB_UI) == 0) {
                    if (adMobBanner != null) {
                        container.removeView(adMobBanner);
                    }
                    attachView(container, facebookAdView);
                }
            }
        }
    };

    /**
     * A view can have only one parent, so the banner is detached from any old parent first;
     * clearing the container keeps a single banner in it.
     */
    public void attachView(FrameLayout container, View child) {
        if (container != null && child != null) {
            if (child.getParent() != null) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            container.removeAllViews();
            container.addView(child);
        }
    }

}
