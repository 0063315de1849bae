/*
 * Wraps the Google Mobile Ads SDK: it initializes the SDK, builds banners, and keeps one
 * interstitial and one rewarded video loaded by requesting a new ad after each close. Ad unit IDs
 * come from RemoteConfig first and fall back to manifest meta-data through
 * AppLauncher.getMetaData; the rewarded video reads meta-data only. Every SDK callback is reported
 * to AnalyticsAgent with the shared activity field, which the load and show methods overwrite and
 * the request methods reuse when an ad object must be rebuilt. Banner load events go to the single
 * BannerLoadListener that AdController sets and clears.
 */
package com.quadenex.baselibrary;

import android.app.Activity;
import android.text.TextUtils;

import com.analytics.sdk.AnalyticsAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobManager {

    public static AdMobManager instance;
    public InterstitialAd interstitialAd;
    private BannerLoadListener bannerListener;
    private InterstitialLoadListener interstitialListener;
    private Activity activity;
    private RewardedVideoAd rewardedVideoAd;

    public static AdMobManager getInstance() {
        if (instance == null) {
            instance = new AdMobManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        // TextUtils.isEmpty treats null and an empty string alike, so either result from
        // RemoteConfig falls through to the meta-data key.
        String id = RemoteConfig.getString(activity, "key_admob_init_id");
        if (TextUtils.isEmpty(id)) {
            id = AppLauncher.getMetaData(activity, "bd_ad_init");
        }
        MobileAds.initialize(activity, id);
    }

    /**
     * Each call builds a new SMART_BANNER view and does not attach it anywhere, so AdController
     * decides when and where it appears.
     */
    public AdView createBannerAd(final Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        String id = RemoteConfig.getString(activity, "key_admob_banner_id");
        if (TextUtils.isEmpty(id)) {
            id = AppLauncher.getMetaData(activity, "bd_ad_banner");
        }
        adView.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("463FA445992F48291C4ABDE0E7F5E30A").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // bannerListener is read when the callback fires, so clearing it after the first
                // load stops later refreshes of this banner from reaching AdController.
                if (bannerListener != null) {
                    bannerListener.onAdLoaded();
                }
                // Events in this listener use the activity passed to createBannerAd, not the
                // shared field.
                AnalyticsAgent.onEvent(activity, "admob_banner_onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AnalyticsAgent.onEvent(activity, "admob_banner_onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                AnalyticsAgent.onEvent(activity, "admob_banner_onAdOpened");
            }

            @Override
            public void onAdClosed() {
                AnalyticsAgent.onEvent(activity, "admob_banner_onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                AnalyticsAgent.onEvent(activity, "admob_banner_onAdLeftApplication");
            }
        });
        return adView;
    }

    /**
     * Replaces any earlier interstitial with a new object and starts loading it, so calling this
     * again discards an ad that had already loaded.
     */
    public void loadInterstitial(Activity activity) {
        this.activity = activity;
        interstitialAd = new InterstitialAd(activity);
        String id = RemoteConfig.getString(activity, "key_admob_inter_id");
        if (TextUtils.isEmpty(id)) {
            id = AppLauncher.getMetaData(activity, "bd_ad_inter");
        }
        interstitialAd.setAdUnitId(id);
        interstitialAd.setAdListener(interstitialAdListener);
        requestInterstitial();
    }

    private void requestInterstitial() {
        // loadInterstitial always sets interstitialAd before calling back here, so this recursion
        // stops after one step; it does need an activity stored by an earlier call.
        if (interstitialAd == null) {
            loadInterstitial(activity);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("463FA445992F48291C4ABDE0E7F5E30A").build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * When nothing is loaded, this only starts a load and returns, so the current show attempt is
     * lost and a later call may succeed.
     */
    public void showInterstitial(Activity activity) {
        this.activity = activity;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            requestInterstitial();
        }
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    private final AdListener interstitialAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            if (interstitialListener != null) {
                interstitialListener.onAdLoaded();
            }
            AnalyticsAgent.onEvent(activity, "admob_inters_onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            AnalyticsAgent.onEvent(activity, "admob_inters_onAdFailedToLoad");
        }

        @Override
        public void onAdOpened() {
            AnalyticsAgent.onEvent(activity, "admob_inters_onAdOpened");
        }

        @Override
        public void onAdClosed() {
            AnalyticsAgent.onEvent(activity, "admob_inters_onAdClosed");
            // Requests the next interstitial as soon as one closes, so later isInterstitialLoaded
            // checks can pass again.
            requestInterstitial();
        }

        @Override
        public void onAdLeftApplication() {
            AnalyticsAgent.onEvent(activity, "admob_inters_onAdLeftApplication");
        }
    };

    private RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {
            AnalyticsAgent.onEvent(activity, "admob_video_onAdLoaded");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            AnalyticsAgent.onEvent(activity, "admob_video_onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoStarted() {
            AnalyticsAgent.onEvent(activity, "admob_video_onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Reloads after each close so another video is ready for the next request.
            requestRewardedVideo();
            AnalyticsAgent.onEvent(activity, "admob_video_onRewardedVideoAdClosed");
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            AnalyticsAgent.onEvent(activity, "admob_video_onRewarded");
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            AnalyticsAgent.onEvent(activity, "admob_video_onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            AnalyticsAgent.onEvent(activity, "admob_video_onRewardedVideoAdFailedToLoad");
        }
    };

    public void loadRewardedVideo(Activity activity) {
        this.activity = activity;
        // The listener is attached to the SDK's rewarded video object before the first request is
        // made.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoListener);
        requestRewardedVideo();
    }

    private void requestRewardedVideo() {
        if (rewardedVideoAd == null) {
            loadRewardedVideo(activity);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("463FA445992F48291C4ABDE0E7F5E30A").build();
            // Without bd_ad_video meta-data no request is sent, and the rewarded video stays
            // unloaded.
            String videoAd = AppLauncher.getMetaData(activity, "bd_ad_video");
            if (!TextUtils.isEmpty(videoAd)) {
                rewardedVideoAd.loadAd(videoAd, adRequest);
            }
        }
    }

    /**
     * Resume, pause and destroy do nothing until loadRewardedVideo has run.
     */
    public void resumeRewardedVideo(Activity activity) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(activity);
        }
    }

    public void pauseRewardedVideo(Activity activity) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(activity);
        }
    }

    public void destroyRewardedVideo(Activity activity) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(activity);
        }
    }

    /**
     * Holds a single listener; passing null stops banner loads from reaching AdController.
     */
    public void setBannerListener(BannerLoadListener listener) {
        this.bannerListener = listener;
    }


}
