// Stand-in for Facebook Audience Network's AdSettings: addTestDevice, which a stand-in without
// network has no use for.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceId) {
    }
}
