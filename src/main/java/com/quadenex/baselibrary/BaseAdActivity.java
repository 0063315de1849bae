/*
 * Base activity that ties remote settings to ads. onCreate loads the layout named test_main by
 * resource name and finds its root and ad_container views. Each onResume fetches RemoteConfig
 * until a fetch reports success, and its callbacks then show an update prompt, the store icon,
 * banners and interstitial rules. Lifecycle events are passed to AdController and AnalyticsAgent,
 * and onDestroy ends the whole process.
 */
package com.quadenex.baselibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.analytics.sdk.AnalyticsAgent;

public class BaseAdActivity extends Activity {

    private boolean configLoaded = false;
    private boolean adShowing = false;
    private boolean skipNextAd = false;
    private boolean dialogShowing = false;
    private FrameLayout adContainer;
    private RelativeLayout rootLayout;
    /**
     * Tracks whether the store dialog is on screen; it is fed by WebViewDailogUtils through
     * AppStoreIcon.setStateListener.
     */
    private DialogStateListener dialogListener = new DialogStateListener() {
        @Override
        public void onDialogShown() {
            dialogShowing = true;
        }

        @Override
        public void onDialogDismissed() {
            dialogShowing = false;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityInitializer.prepare(this);
        ActivityInitializer.init(this);
        int layoutId = getResourceId("test_main", "layout");

        setContentView(layoutId);
        int rootId = getResourceId("root", "id");
        rootLayout = findViewById(rootId);
        getResourceId("webview", "id");
        bindAdContainer();

    }

    /**
     * Calls alternate: the first shows an interstitial, the next only resets the flag, and the
     * third shows again. With skipNextAd set, every call shows.
     */
    public void showAd() {
        if (skipNextAd) {
            adShowing = false;
        }
        if (!adShowing) {
            AdController.getInstance().showAd(this);
            adShowing = true;
        } else {
            adShowing = false;
        }
    }

    private void bindAdContainer() {
        int adcontainerId = getResourceId("ad_container", "id");
        adContainer = findViewById(adcontainerId);
    }

    private RemoteConfig.ConfigListener configCallback = new RemoteConfig.ConfigListener() {

        @Override
        public void onVersionChanged(final VersionInfo bean) {
            if (bean != null) {
                // Prompts only when the remote versionCode is higher than the installed one; an
                // equal or lower version shows nothing.
                if (bean.versionCode > AppLauncher.getVersionCode(BaseAdActivity.this)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(BaseAdActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(bean.tipFindNewVersion).setMessage(String.format("%s: %s\n\n%s: %s", bean.tipVersionName, bean.versionName, bean.tipUpdateContent, bean.versionDescribe));
                    // A required update gets no cancel button, and since the dialog is not
                    // cancelable, the download button is the only way to leave it.
                    if (!bean.mustUpdate) {
                        builder.setNegativeButton(bean.tipCancel, null);
                    }
                    builder.setPositiveButton(bean.tipDownload, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            AppLauncher.openLink(BaseAdActivity.this, bean.versionUrl, bean.googleUrl);
                            if (bean.mustUpdate) {
                                // A required update keeps the dialog on screen
                                rootLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Pressing the button dismisses the dialog, so the builder
                                        // creates a fresh one 600 ms later and the prompt keeps
                                        // coming back.
                                        builder.show();
                                    }
                                }, 600);
                            }
                        }
                    });
                    builder.show();
                }
            }

        }

        @Override
        public void onAppStoreStateChanged(boolean showMenu) {
            if (showMenu) {
                AppStoreIcon.getInstance().show(BaseAdActivity.this, rootLayout);
                AppStoreIcon.getInstance().setStateListener(dialogListener);
            } else {
                AppStoreIcon.getInstance().hide();
            }
        }

        @Override
        public void onBannerStateChanged(int showBannerState) {
            // showBanner only initializes when ads are not yet initialized, so initAds runs first
            // to let banners load in this same pass.
            AdController.getInstance().initAds(BaseAdActivity.this);
            AdController.getInstance().showBanner(BaseAdActivity.this, adContainer, showBannerState);
        }

        @Override
        public void onInterStateChanged(int showInterState) {
            AdController.getInstance().setShowInterState(showInterState);
        }

        @Override
        public void onConnectStateChanged(boolean onSuccess) {
            // Once a fetch succeeds, later resumes stop fetching again.
            configLoaded = onSuccess;
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        AdController.getInstance().resumeAds(this);
        if (!configLoaded) {
            NetUtil.checkGoogleReachable();
            RemoteConfig.fetch(BaseAdActivity.this, configCallback);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
        AdController.getInstance().pauseAds(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdController.getInstance().destroyAds(this);
        // Ends the process after the ads are released, so every singleton starts fresh on the next
        // launch.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * getIdentifier returns 0 when the name is not found; -1 comes back only if the lookup throws.
     */
    public int getResourceId(String name, String type) {
        int id = -1;
        try {
            id = getResources().getIdentifier(name, type, getPackageName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }
}
