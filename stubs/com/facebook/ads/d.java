// Stand-in for Facebook Audience Network's settings, under the name the app calls: a(id) adds a
// test device, which a stand-in without network has no use for.
package com.facebook.ads;

public class d {
    public static void a(String deviceId) {
    }
}
