/*
 * Static helpers over the package manager and intents: they read manifest meta-data, read the
 * version code and open a link in another app. Each one catches its failure, prints the stack
 * trace and returns null, 0 or nothing instead of throwing.
 */
package com.quadenex.baselibrary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class AppLauncher {

    /**
     * 读取manifest中的meta-data，没有时返回null
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data block leaves metaData null, and that case returns null
            // instead of throwing.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 打开链接，有Google Play链接时优先打开它
     */
    public static void openLink(Context context, String url, String googleUrl) {
        String link = TextUtils.isEmpty(googleUrl) ? url : googleUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
