// Stand-in for Google Mobile Ads' AdSize: the two banner sizes the app asks for
// (300x250 and 320x100 dp); no banner is ever shown at either.
package com.google.android.gms.ads;

/**
 * Carries no width or height here, unlike the library's AdSize, which reports both.
 */
public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() {
    }
}
