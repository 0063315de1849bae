/*
 * Loads and shows Facebook Audience Network banner and interstitial ads through one lazily created
 * shared instance. Ad placement IDs come from values saved by RemoteConfig, falling back to app
 * string resources when none is saved. loadInterstitialAd preloads the interstitial.
 * showInterstitial shows it when it is loaded, and it is reloaded after each dismissal, so a
 * caller typically loads once and later asks to show. destroy releases whichever banner and
 * interstitial objects were created last.
 */
package com.quadenex.baselibrary;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Facebook广告管理类
 */
public class FbAdManager {

  public static FbAdManager instance;
  private InterstitialLoadListener interListener;
  private Activity activity;
  public InterstitialAd interstitialAd;
  private AdView bannerAd;
  private BannerLoadListener bannerListener;  //banner广告监听

  public static FbAdManager getInstance() {
    // The instance is created on the first call only, so the test devices are registered once per
    // process.
    if (instance == null) {
      instance = new FbAdManager();
      AdSettings.addTestDevice("460F8AFF3AC0B9D32812A331C0BC6B03");
      AdSettings.addTestDevice("e31b6d09b210b8d91a980fc5185336f2");
    }
    return instance;
  }


  /**
   * Each call builds a new AdView and replaces the field, so destroy releases only the most recent
   * banner. The listener from setBannerListener is read when the load finishes, so setting it
   * after this call still works if done before then. A failed load notifies no one.
   */
  public AdView loadBannerAd(final Activity activity) {
    String id = RemoteConfig.getString(activity, "key_fb_banner_id");
    if (TextUtils.isEmpty(id)) id = AppUtil.getStringRes(activity, "fb_ad_banner");
    bannerAd = new AdView(activity, id, AdSize.BANNER_HEIGHT_50);

    bannerAd.setAdListener(new AdListener() {
      @Override
      public void onError(Ad ad, AdError adError) {
      }

      @Override
      public void onAdLoaded(Ad ad) {
        if (bannerListener != null) {
          bannerListener.onAdLoaded();
        }
      }

      @Override
      public void onAdClicked(Ad ad) {
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }
    });
    // 加载广告
    bannerAd.loadAd();
    // 返回用于显示的布局
    return bannerAd;
  }

  /**
   * 加载插屏广告
   */
  public void loadInterstitialAd(Activity activity) {

    String id = RemoteConfig.getString(activity, "key_fb_inter_id");
    if (TextUtils.isEmpty(id)) id = AppUtil.getStringRes(activity, "fb_ad_inter");
    this.activity = activity;
    interstitialAd = new InterstitialAd(activity, id);
    //广告监听
    interstitialAd.setAdListener(new InterstitialAdListener() {
      @Override
      public void onAdLoaded(Ad ad) {
        if (interListener != null) {
          interListener.onAdLoaded();
        }
      }

      @Override
      public void onError(Ad ad, AdError adError) {
      }

      @Override
      public void onAdClicked(Ad ad) {
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }

      @Override
      public void onInterstitialDisplayed(Ad ad) {
      }

      @Override
      public void onInterstitialDismissed(Ad ad) {
        // Reloading right after dismissal keeps an ad ready for the next showInterstitial call.
        interstitialAd.loadAd();
      }
    });
    //预加载广告
    interstitialAd.loadAd();
  }

  /**
   * 重新加载插屏广告
   */
  private void showOrLoadInterstitial() {
    if (interstitialAd != null) {
      interstitialAd.loadAd();
    } else {
      // Uses the activity stored by showInterstitial or an earlier load. When no ad object exists
      // yet, this builds and preloads one, but nothing is shown until a later call finds it
      // loaded.
      loadInterstitialAd(activity);
    }
  }

  /**
   * 显示插屏广告
   */
  public void showInterstitial(Activity activity) {
    this.activity = activity;
    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
      interstitialAd.show();
    } else {
      showOrLoadInterstitial();
    }
  }


  /**
   * 广告是否加载完成，准备就绪
   */
  public boolean isInterstitialReady() {
    return interstitialAd != null && interstitialAd.isAdLoaded();
  }

  /**
   * 释放相关资源
   */
  protected void destroy() {
    if (interstitialAd != null) {
      interstitialAd.destroy();
    }
    if (bannerAd != null) {
      bannerAd.destroy();
    }
  }

  /**
   * 设置banner广告加载监听
   */
  public void setBannerListener(BannerLoadListener listener) {
    bannerListener = listener;
  }


}
