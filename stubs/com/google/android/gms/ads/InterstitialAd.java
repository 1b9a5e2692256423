package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads interstitial: no ad service can be reached here, so a load
 * fails (no fill), it is never loaded and show() does nothing.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers later on the main thread, as the real SDK does, so a listener set after the call hears it. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
