// Stand-in for Google Mobile Ads' AdSize: only the smart banner size that the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * This is fixed at 50 dp; the real smart banner's height varies with screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
