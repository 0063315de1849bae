// Stand-in for Facebook Audience Network's Ad: the ad that the listeners receive.
package com.facebook.ads;

public interface Ad {
}
