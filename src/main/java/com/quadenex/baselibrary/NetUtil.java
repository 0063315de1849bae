/*
 * Static network checks: whether an active network is available, and whether Google ads can be
 * used. The second combines the build channel, Play services presence and a reachability flag that
 * checkGoogleReachable sets asynchronously.
 */
package com.quadenex.baselibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;

public class NetUtil {

    public static boolean googleReachable = false;	//google是否可访问

    /**
     * 网络是否可用
     * @return 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context and a missing active network both give false.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (null != info) {
                return info.isAvailable();
            }
        }
        return false;
    }

    //谷歌服务是否可用
    private static boolean isGooglePlayAvailable(Context cxt) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(cxt);
        // 0 is ConnectionResult.SUCCESS. Any other status, such as missing or outdated Play
        // services, counts as unavailable.
        if (result != 0) {
            return false;
        }
        return true;
    }

    /**
     * 是否可使用谷歌广告
     * 必须非CN渠道
     * 必须安装了google play服务
     * 必须google可以访问
     */
    public static boolean canUseGoogleAds(Context cxt) {
        // Evaluated left to right with short-circuiting, so the Play services check is skipped on
        // the cn channel. googleReachable stays false until a reachability fetch has returned a
        // usable response.
        return !TextUtils.equals(AppUtil.getChannel(), "cn") && isGooglePlayAvailable(cxt) && googleReachable;
    }


    //检测下google是否可以访问
    public static boolean checkGoogleReachable() {
        UrlFetcher.fetchAsync("https://www.google.com/", new UrlFetcher.StringCallback() {

            @Override
            public void onResult(String response) {
                if (!TextUtils.isEmpty(response) && !response.contains("ggww_response_error:")) {
                    NetUtil.googleReachable = true;
                } else {
                    NetUtil.googleReachable = false;
                }
            }
        });
        // Returns the flag as it is when called; the fetch result only updates it afterwards, for
        // later calls to canUseGoogleAds.
        return googleReachable;
    }
}
