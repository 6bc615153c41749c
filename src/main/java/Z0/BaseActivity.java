/*
 * Keeps the ad, consent and Pro state shared with MainActivity. requestConsent initialises ads at
 * most once per activity for a non-Pro player. onPurchasesUpdated, as the billing listener, turns
 * a list holding the Pro product into Pro mode: it drops the interstitial, hides the ad container
 * and buy button, and refreshes the Pro buttons. isPro and interstitial are read by
 * PieceCompletion to decide whether an ad is shown.
 */
package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;
import com.meldatia.game.mappuzzleeurope.R;

import L0.SdkClient;
import U.BillingClient;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Ads, consent, the Pro purchase and full screen, under MainActivity. */
public abstract class BaseActivity extends Activity implements BillingClient.PurchasesListener {
    public static final String PRO_PRODUCT_ID = "pro";
    public BaseActivity context;
    public SharedPreferences sharedPrefs;
    public ActivityCallback activityCallback;
    public ViewGroup bannerContainer;
    public SdkClient sdk;
    /**
     * getAndSet makes ad setup happen once, however often requestConsent is called.
     */
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    public BillingClient billingClient;
    public View rootView;
    public boolean isPro = false;
    public InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public abstract void hideViews(int... ids);

    public void initAds() {
        bannerContainer.setVisibility(isPro ? View.GONE : View.VISIBLE);
    }

    /** Initialises ads once, for a non-Pro player, when the consent client says ads may be requested. */
    public void requestConsent() {
        // getAndSet is tested last, so a call that fails an earlier check leaves the flag unset
        // and a later call can still initialise ads.
        if (!isPro && sdk != null && sdk.isReady() && !adsInitialized.getAndSet(true)) {
            MobileAds.initialize(this);
            loadBanner();
            loadInterstitial();
        }
    }

    public void loadBanner() {
        bannerContainer.addView(new AdView(this));
    }

    public void loadInterstitial() {
        interstitial = new InterstitialAd(this);
    }

    public void launchPurchase() {
        billingClient.launchBillingFlow(this, PRO_PRODUCT_ID);
    }

    /** Full screen: hides the system bars. */
    public void run() {
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onPurchasesUpdated(List<String> purchases) {
        // A list without the Pro product changes nothing, and nothing here sets isPro back to
        // false.
        if (!purchases.contains(PRO_PRODUCT_ID)) return;
        isPro = true;
        // Cleared so that PieceCompletion's null check stops any later interstitial.
        interstitial = null;
        hideViews(R.id.adContainer, R.id.imgBuy);
        ((MainActivity) this).updateProButtons();
    }
}
