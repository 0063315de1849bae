// Stand-in for Google Play services' availability check, under the names the app calls: a() gives
// the instance; a(context) answers 0 when the Play services package is installed, else 1.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class b {
    private static final b instance = new b();

    public static b a() {
        return instance;
    }

    public int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
