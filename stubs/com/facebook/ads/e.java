// Stand-in for Facebook Audience Network's banner size, under the name the app calls: c is the
// 50 dp high banner.
package com.facebook.ads;

public class e {
    public static final e c = new e(50);

    final int heightDp;

    private e(int heightDp) {
        this.heightDp = heightDp;
    }
}
