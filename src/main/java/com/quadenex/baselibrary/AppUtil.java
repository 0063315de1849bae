/*
 * Holds static app-wide values: the channel taken from manifest meta-data, a string resource
 * looked up by name at run time, and the default locale's language code.
 */
package com.quadenex.baselibrary;

import android.content.Context;

import java.util.Locale;

public class AppUtil {

    /**
     * The manifest meta-data "channel", set by ActivityInitializer.init.
     */
    static String channel;

    /**
     * 按名称读取字符串资源，没有时返回null
     */
    public static String getStringRes(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, and that case gives null.
        return id == 0 ? null : context.getString(id);
    }

    public static String getChannel() {
        return channel;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
