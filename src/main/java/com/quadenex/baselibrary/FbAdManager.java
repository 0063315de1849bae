package com.quadenex.baselibrary;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Facebook广告管理类
 */
public class FbAdManager {

  public static FbAdManager instance;
  private InterstitialLoadListener interListener;
  private Activity activity;
  public com.facebook.ads.g interstitialAd;
  private com.facebook.ads.f bannerAd;
  private BannerLoadListener adListener;  //banner广告监听

  /**
   * The instance is created lazily on the first call. The two calls below run only then.
   */
  public static FbAdManager getInstance() {
    if (instance == null) {
      instance = new FbAdManager();
      com.facebook.ads.d.a("461C8371DF262521FD495D6951434E3E");
      com.facebook.ads.d.a("e303fe70d1d6a258b6440a43dc1ba60c");
    }
    return instance;
  }


  public com.facebook.ads.f loadBannerAd(final Activity activity) {
    // A remotely stored id takes precedence. The string resource is the fallback when none is
    // stored.
    String id = RemoteConfig.getString2(activity, "key_fb_banner_id");
    if (TextUtils.isEmpty(id)) id = AppUtil.getStringRes(activity, "fb_ad_banner");
    String bannerId = id;
    // Each call replaces bannerAd, so destroy only releases the most recent banner.
    bannerAd = new com.facebook.ads.f(activity, bannerId, com.facebook.ads.e.c);

    bannerAd.setAdListener(new com.facebook.ads.c() {
      @Override
      public void a(com.facebook.ads.a_2 ad, com.facebook.ads.b adError) {
      }

      @Override
      public void a(com.facebook.ads.a_2 ad) {
        if (adListener != null) {
          adListener.onAdLoaded();
        }
      }

      @Override
      public void b(com.facebook.ads.a_2 ad) {
      }

      @Override
      public void c(com.facebook.ads.a_2 ad) {
      }
    });
    // 加载广告
    bannerAd.a();
    // 返回用于显示的布局
    return bannerAd;
  }

  /**
   * 加载插屏广告
   */
  public void loadInterstitialAd(Activity activity) {

    String id = RemoteConfig.getString2(activity, "key_fb_inter_id");
    if (TextUtils.isEmpty(id)) id = AppUtil.getStringRes(activity, "fb_ad_inter");
    String interstitialId = id;
    // The activity is kept so that showOrLoadInterstitial can build a new ad when none exists yet.
    this.activity = activity;
    interstitialAd = new com.facebook.ads.g(activity, interstitialId);
    //广告监听
    interstitialAd.a(new com.facebook.ads.i() {
      @Override
      public void a(com.facebook.ads.a_2 ad) {
        if (interListener != null) {
          interListener.onAdLoaded();
        }
      }

      @Override
      public void a(com.facebook.ads.a_2 ad, com.facebook.ads.b adError) {
      }

      @Override
      public void b(com.facebook.ads.a_2 ad) {
      }

      @Override
      public void c(com.facebook.ads.a_2 ad) {
      }

      @Override
      public void d(com.facebook.ads.a_2 ad) {
      }

      @Override
      public void e(com.facebook.ads.a_2 ad) {
        interstitialAd.a();
      }
    });
    //预加载广告
    interstitialAd.a();
  }

  /**
   * 重新加载插屏广告
   */
  private void showOrLoadInterstitial() {
    // A new ad is built with the stored activity only when no ad object exists.
    if (interstitialAd != null) {
      interstitialAd.a();
    } else {
      loadInterstitialAd(activity);
    }
  }

  /**
   * 显示插屏广告
   */
  public void showInterstitial(Activity activity) {
    this.activity = activity;
    if (interstitialAd != null && interstitialAd.c()) {
      interstitialAd.d();
    } else {
      showOrLoadInterstitial();
    }
  }


  /**
   * 广告是否加载完成，准备就绪
   */
  public boolean isInterstitialReady() {
    return interstitialAd != null && interstitialAd.c();
  }

  /**
   * 释放相关资源
   */
  protected void destroy() {
    // The null checks cover calls made before either ad was created.
    if (interstitialAd != null) {
      interstitialAd.b();
    }
    if (bannerAd != null) {
      bannerAd.b();
    }
  }

  /**
   * 设置banner广告加载监听
   */
  public void setInterListener(BannerLoadListener listener) {
    // This sets adListener, which the banner callback notifies, not interListener.
    adListener = listener;
  }


}
