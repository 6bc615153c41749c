/*
 * Covers MainActivity's paid and ad-supported paths against the billing and ad classes in the
 * stubs tree. BillingClient.grantForTest decides whether the store reports "pro" as owned, and the
 * base class clears every grant after each test. Ads become ready only after work on another
 * thread, so awaitAds polls adsInitialized while running the main looper before any ad check.
 */
package com.meldatia.game.mappuzzleeurope;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import Z0.MapPiece;
import U.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProTest extends PuzzleTestBase {
    private void awaitAds() throws InterruptedException {
        // Waits at most 200 rounds of 10 ms, about two seconds, and runs the looper each round so
        // that callbacks posted to the UI thread arrive.
        for (int i = 0; i < 200 && !activity.adsInitialized.get(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    @Test
    public void buyingEndsNotBoughtUnlessProIsOwned() {
        launch();
        // With no grant the purchase flow reports nothing bought, so the buy button stays visible.
        click(R.id.imgBuy);
        assertFalse(activity.isPro);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBuy).getVisibility());

        BillingClient.grantForTest("pro");
        click(R.id.imgBuy);
        assertTrue(activity.isPro);
        // Once pro is owned, the scatter button replaces refresh, and the buy button and ad
        // container are hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgScatter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgRefresh).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgBuy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
        assertEquals("Europe Map Puzzle Pro", activity.titleView.getText().toString());
        click(R.id.imgApps);
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        click(R.id.imgScatter);
        assertTrue(activity.piecesScattered);
        assertEquals("Pieces scattered.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedProIsFoundWhenBillingConnects() throws InterruptedException {
        BillingClient.grantForTest("pro");
        launch();
        awaitAds();
        // 5100 ms of looper time lets delayed work posted at launch run before pro is checked.
        idle(5100);
        assertTrue(activity.isPro);
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
        assertNull(activity.interstitial);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgScatter).getVisibility());
    }

    @Test
    public void consentLetsAdsStartOnceAndTheLastPieceShowsTheInterstitial() throws InterruptedException {
        launch();
        awaitAds();
        assertTrue(activity.adsInitialized.get());
        ViewGroup banner = activity.findViewById(R.id.adContainer);
        assertEquals(1, banner.getChildCount());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // A second consent request must leave exactly one banner.
        activity.requestConsent();
        assertEquals(1, banner.getChildCount());

        tapMap();
        // Marking every other piece placed directly means that a single drop completes the puzzle.
        for (MapPiece p : activity.gameView.pieces) p.placed = true;
        MapPiece last = activity.gameView.pieceAt(46);
        last.placed = false;
        drag(last, last.originX, last.originY);
        // The interstitial does not open at the drop; it appears after 1100 ms of looper time.
        assertNotEquals("Ad", messageOf(dialog()));
        idle(1100);
        assertEquals("Ad", messageOf(dialog()));
    }

    private static String messageOf(AlertDialog d) {
        // With no dialog shown the message is null, and the assertion before the idle still
        // passes.
        if (d == null) return null;
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startsFullScreenWithTheScreenKeptOn() {
        launch();
        assertNull(activity.getActionBar());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int ui = activity.rootView.getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 && (ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertTrue(activity.rootView.getKeepScreenOn());
    }
}
