/*
 * Lets the promotion lookup ask whether an interstitial ad has loaded.
 */
package com;

public interface InterstitialChecker {
    boolean isLoaded();
}
