// Stand-in for a Google Mobile Ads interstitial: a plain dialog with the word "Ad".
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
    public final Context context;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("CLOSE", null).show();
    }
}
