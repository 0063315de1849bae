// Stand-in for Facebook Audience Network's ad type, under the name the app calls: the ad that the
// listeners receive.
package com.facebook.ads;

public interface a_2 {
}
