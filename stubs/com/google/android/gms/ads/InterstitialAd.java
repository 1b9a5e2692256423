package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads interstitial: no ad service can be reached here, so a load
 * fails (no fill), it is never loaded and show() does nothing.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
