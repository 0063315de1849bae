// Stand-in for Facebook Audience Network's banner listener, under the names the app calls:
// a(ad, error) failed, a(ad) loaded, b(ad) clicked, c(ad) impression.
package com.facebook.ads;

public interface c {
    void a(a_2 ad, b adError);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);
}
