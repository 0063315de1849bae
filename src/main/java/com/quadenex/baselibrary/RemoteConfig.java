/*
 * Downloads an app-specific JSON parameter file, saves selected values into the sp_ggww_mode
 * preferences, and reports the saved state to one static ConfigListener. fetch starts the
 * download. Its callback parses and saves the values and passes version data to onVersionChanged.
 * notifyState then reads back the saved values to report banner state, interstitial state,
 * connection result and app store availability. Saved values outlive the process, so an offline
 * launch still reports what an earlier fetch saved, and the public getters apply defaults for keys
 * never saved.
 */
package com.quadenex.baselibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    /**
     * Holds the listener of the latest fetch call; callbacks still pending from an earlier fetch
     * report to this one.
     */
    private static ConfigListener listener;

    /**
     * 获取参数
     */
    public static void fetch(final Context context, ConfigListener configListener) {
        listener = configListener;
        // Offline, the saved values are reported at once. The download is still started, so the
        // listener can get a second report when its callback runs.
        if(!NetUtil.isNetworkAvailable(context)) {	//离线模式下通知离线配置
            notifyState(context, false);
        }
        // Dots are dropped from the package name. For example, "com.quadenex.guangtouqiang" becomes
        // "comggwwguangtouqiang".
        String urlName = context.getPackageName().replace(".", "");
        // The system property "baselibrary.config_url" points the config server elsewhere.
        String baseUrl = System.getProperty("baselibrary.config_url", "https://www.config.example/params/");
        UrlFetcher.fetchAsync(baseUrl + urlName + "/app_params.json", new UrlFetcher.StringCallback() {

            @Override
            public void onResult(String response) {
                boolean connectSuccess = true;
                // An empty response is the only case reported as a failed connection. A response
                // containing the error marker counts as connected but is not parsed, so the
                // previously saved values are reported.
                if (TextUtils.isEmpty(response)) {	//返回为空表示连接失败
                    connectSuccess = false;
                } else if (response.contains("ggww_response_error:")) {
                    connectSuccess = true;
                } else {
                    connectSuccess = true;
                    // Parsing runs before notifyState, so the report reads the values this
                    // response just saved.
                    parseAndSaveParams(context, response);
                }
                notifyState(context, connectSuccess);
            }
        });
    }

    private static void notifyState(Context context, boolean connectSuccess) {

        //先加载离线参数
        String bannerFirstShow = getString(context, "key_show_banner_first_ad_state");
        int showBannerState;
        // A missing saved value and -1 both fall back to 272. For example, a saved "3" reports 3
        // and a saved "-1" reports 272.
        if (TextUtils.isEmpty(bannerFirstShow)) {
            showBannerState = 272;
        } else {
            showBannerState = Integer.valueOf(bannerFirstShow);
            if (showBannerState == -1) showBannerState = 272;
        }

        String interFirstShow = getString(context, "key_show_inter_first_ad_state");
        int showInterState;
        if (TextUtils.isEmpty(interFirstShow)) {
            showInterState = 272;
        } else {
            showInterState = Integer.valueOf(interFirstShow);
            if (showInterState == -1) showInterState = 272;
        }

        String appStoreUrl = getString(context, "key_appstore_url");
        // True only when a non-empty URL has been saved.
        boolean showAppStore = !TextUtils.isEmpty(appStoreUrl);

        // Listener calls always come in this order: banner, interstitial, connection, app store.
        if (listener != null) {
            listener.onBannerStateChanged(showBannerState);
            listener.onInterStateChanged(showInterState);
            listener.onConnectStateChanged(connectSuccess);
            listener.onAppStoreStateChanged(showAppStore);
        }
    }

    private static void parseAndSaveParams(Context context, String json) {
        JSONObject jb;
        // Any exception is caught here, including a malformed JSON body or a non-numeric version
        // code thrown inside handleVersionUpdate. Keys saved before it stay saved and the rest are
        // skipped.
        try {
            jb = new JSONObject(json);
            saveParam(context, jb, "key_must_connect_net");
            // Only the app store URL is saved using a language-specific value when one exists.
            saveParamIfPresent(context, jb, "key_appstore_url");
            saveParam(context, jb, "key_now_show_banner_ad");
            saveParam(context, jb, "key_now_show_inter_ad");
            saveParam(context, jb, "key_admob_init_id");
            saveParam(context, jb, "key_admob_banner_id");
            saveParam(context, jb, "key_admob_inter_id");
            saveParam(context, jb, "key_fb_banner_id");
            saveParam(context, jb, "key_fb_inter_id");
            saveParam(context, jb, "key_show_banner_first_ad_state");
            saveParam(context, jb, "key_show_inter_first_ad_state");
            handleVersionUpdate(jb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 版本更新判断
     */
    private static void handleVersionUpdate(JSONObject jb) {
        // With no usable key_versioin_must_update the listener gets null. Otherwise missing fields
        // default to mustUpdate false, versionCode 1, and null for the other strings.
        if (hasKey(jb, "key_versioin_must_update")) {
            if (listener != null) {
                String mustUpdateValue = getJsonString(jb, "key_versioin_must_update");
                if (mustUpdateValue == null) mustUpdateValue = "false";
                // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" give
                // false.
                boolean mustUpdate = Boolean.valueOf(mustUpdateValue);
                String versionCodeValue = getJsonString(jb, "key_version_code");
                if (versionCodeValue == null) versionCodeValue = "1";
                int versionCode = Integer.valueOf(versionCodeValue);

                String versionName = getJsonString(jb, "key_version_name");
                String versionDescribe = getLocalizedValue(jb, "key_version_describe");
                String versionUrl = getJsonString(jb, "key_new_version_url");

                String versionGoogleUrl = getJsonString(jb, "key_new_version_url_for_googleplay");
                String tipFindNewVersion = getLocalizedValue(jb, "key_tip_find_new_version");
                String tipVersionName = getLocalizedValue(jb, "key_tip_version_name");
                String tipUpdateContent = getLocalizedValue(jb, "key_tip_update_content");
                String tipDownload = getLocalizedValue(jb, "key_tip_download");
                String tipCancel = getLocalizedValue(jb, "key_tip_cancel");
                VersionInfo vb = new VersionInfo(versionCode, versionName, versionDescribe, mustUpdate, versionUrl, versionGoogleUrl, tipFindNewVersion, tipVersionName, tipUpdateContent, tipDownload, tipCancel);
                listener.onVersionChanged(vb);
            }
        } else {
            if (listener != null)
                listener.onVersionChanged(null);
        }
    }

    /**
     * 存储String类型参数
     */
    private static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("sp_ggww_mode", Context.MODE_PRIVATE);
        // commit writes synchronously, so a getString call right after sees the value.
        sp.edit().putString(key, value).commit();
    }

    public static String getString(Context cxt, String key) {
        SharedPreferences sp = cxt.getSharedPreferences("sp_ggww_mode", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    private static boolean hasKey(JSONObject jb, String key) {
        // isNull is true both for an absent key and for a JSON null, so either gives false.
        return jb != null && key != null && !jb.isNull(key) && jb.has(key);
    }


    /**
     * 因为要处理空值，所以不采用默认的取参的方法
     */
    public static String getJsonString(JSONObject jb, String key) {
        if (hasKey(jb, key)) {
            try {
                // getString returns numbers and booleans as text; for example, 3 becomes "3".
                return jb.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 存储远程参数到本地
     */
    private static void saveParam(Context context, JSONObject jb, String key) {
        String value = getJsonString(jb, key);
        // Missing or empty remote values never overwrite or clear a previously saved value.
        if (!TextUtils.isEmpty(value)) {
            saveString(context, key, value);
        }
    }

    /**
     * 存储远程参数到本地（优先本地化的value）
     */
    private static void saveParamIfPresent(Context context, JSONObject jb, String key) {
        String value = getLocalizedValue(jb, key);
        if (!TextUtils.isEmpty(value)) {
            saveString(context, key, value);
        }
    }

    /**
     * 优先返回本地化的value
     */
    private static String getLocalizedValue(JSONObject jb, String key) {
        // For a language code L, a non-empty value under key_L wins over key. For example, if
        // getLanguage returned fr, key_tip_cancel_fr is used when present, otherwise
        // key_tip_cancel.
        String value = getJsonString(jb, key);
        String language = AppUtil.getLanguage();
        String localizedKey = key + "_" + language;
        String localizedValue = getJsonString(jb, localizedKey);
        if (!TextUtils.isEmpty(localizedValue)) {
            value = localizedValue;
        }
        return value;
    }


    public static final boolean isMustConnectNet(Context context) {
        String mustConnectNet = getString(context, "key_must_connect_net");
        // Unset means false, and saved text other than "true" in any case also gives false.
        return TextUtils.isEmpty(mustConnectNet) ? false : Boolean.valueOf(mustConnectNet);
    }

    public static String getAppStoreUrl(Context context) {
        return RemoteConfig.getString(context, "key_appstore_url");
    }

    public static boolean isBannerAdShown(Context context) {
        String showNow = RemoteConfig.getString(context, "key_now_show_banner_ad");
        // Unset means the banner is shown; a saved "false" turns it off.
        return TextUtils.isEmpty(showNow) ? true : Boolean.valueOf(showNow);
    }

    public static boolean isInterAdShown(Context context) {
        String showNow = RemoteConfig.getString(context, "key_now_show_inter_ad");
        return TextUtils.isEmpty(showNow) ? true : Boolean.valueOf(showNow);
    }

    /**
     * Receives the results of fetch. onVersionChanged comes only from a parsed response, and
     * before the four state calls.
     */
    public interface ConfigListener {

        void onVersionChanged(VersionInfo vb);

        void onInterStateChanged(int state);

        void onBannerStateChanged(int state);

        void onConnectStateChanged(boolean connectSuccess);

        void onAppStoreStateChanged(boolean showMenuOrStore);
    }
}
