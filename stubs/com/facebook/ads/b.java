// Stand-in for Facebook Audience Network's ad error, under the name the app calls.
package com.facebook.ads;

public class b {
}
