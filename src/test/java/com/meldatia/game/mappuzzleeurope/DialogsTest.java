/*
 * Robolectric tests that drive MainActivity through the helpers of PuzzleTestBase: the settings
 * dialog's apply, default and cancel buttons, the first-launch help dialog, the promo WebView
 * dialog and its store links, PromoFetcher against a local HTTP server, and the back button's
 * two-step exit. Each check looks at the state the game code leaves behind, such as saved
 * preferences, fields of the activity and view, started intents or the shown dialog.
 */
package com.meldatia.game.mappuzzleeurope;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Switch;
import android.widget.TextView;

import Z0.PromoFetcher;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DialogsTest extends PuzzleTestBase {
    /**
     * Toggles one switch inside the custom view of the dialog now shown.
     */
    private static void set(int id, boolean on) {
        ((Switch) shadowOf(dialog()).getView().findViewById(id)).setChecked(on);
    }

    /**
     * One map pixel, compared before and after to tell whether the base bitmap changed with the
     * map-lines setting.
     */
    private int mapPixel() {
        return activity.gameView.baseBitmap.getPixel(5, 5);
    }

    @Test
    public void settingsApplyDefaultAndCancel() {
        launch();
        int linesPixel = mapPixel();
        click(R.id.imgSettings);
        assertEquals("Game Settings", shadowOf(dialog()).getTitle().toString());
        assertTrue(((Switch) shadowOf(dialog()).getView().findViewById(R.id.switchMapLines)).isChecked());
        set(R.id.switchMapLines, false);
        set(R.id.switchLongNames, true);
        set(R.id.switchLabels, false);
        set(R.id.switchPortrait, false);
        // The saved string, in SavedState's order, reads: not scattered, no map lines, names on,
        // long names on, no labels, no locked pieces.
        press(BUTTON_POSITIVE);
        assertNotEquals(linesPixel, mapPixel());
        assertTrue(activity.gameView.longNameOn);
        assertFalse(prefs().getBoolean("IS_PORTRAIT_ON", true));
        // Portrait off asks for the sensor landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("N;N;Y;Y;N;", prefs().getString("SAVED_GAME", null));
        // Without labels a touched piece's name stays out of the title.
        touch(MotionEvent.ACTION_DOWN, activity.gameView.pieceAt(1).x + 200, activity.gameView.pieceAt(1).y + 200);
        // The touch lands 200 map-relative pixels inside piece 1, so that piece is held, yet the
        // title keeps the game name.
        assertEquals(1, activity.lastTouchedIndex);
        assertEquals("Europe Map Puzzle", activity.titleView.getText().toString());

        click(R.id.imgSettings);
        // The neutral button applies the defaults: map lines back, long names off, labels and
        // portrait on.
        press(BUTTON_NEUTRAL);
        assertEquals(linesPixel, mapPixel());
        assertFalse(activity.gameView.longNameOn);
        assertTrue(activity.showPieceLabels && prefs().getBoolean("IS_PORTRAIT_ON", false));

        click(R.id.imgSettings);
        set(R.id.switchNames, false);
        // The negative button only dismisses, so names stay on although their switch was turned
        // off.
        press(BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertTrue(activity.gameView.nameOn);
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void helpShowsOnceAfterFirstLaunchWithPictures() {
        // With HELP_SHOWN false, the help dialog is expected within 2.1 seconds of launch.
        prefs().edit().putBoolean("HELP_SHOWN", false).commit();
        launch();
        idle(2100);
        assertEquals("HOW TO PLAY", shadowOf(dialog()).getTitle().toString());
        assertTrue(message().contains("Indicators are shown"));
        assertTrue(message().contains("Europe Map Puzzle 1.0"));
        CharSequence msg = ((TextView) dialog().findViewById(android.R.id.message)).getText();
        ImageSpan[] images = ((Spanned) msg).getSpans(0, msg.length(), ImageSpan.class);
        // Six img tags resolve to pictures with a width above zero, which ImageGetter's bounds
        // provide.
        assertEquals(6, images.length);
        for (ImageSpan s : images) assertTrue(s.getDrawable().getBounds().width() > 0);
        dialog().dismiss();
        // A second launch shows no help, since it has been shown once.
        launch();
        idle(3000);
        assertFalse(dialog().isShowing());
        activity.gameView.pieces.removeIf(p -> p.isTiny);
        click(R.id.imgHelp);
        // With the tiny pieces removed, the help text leaves out the paragraph about indicators.
        assertFalse(message().contains("Indicators"));
    }

    @Test
    public void morePuzzlesLoadsThePromoAndOpensTheStore() throws Exception {
        launch();
        click(R.id.imgApps);
        WebView web = (WebView) shadowOf(dialog()).getView();
        assertTrue(activity.getPromoUrl().endsWith("&land=n"));
        // With no promo.html kept, the dialog's WebView loads the remote promo URL.
        assertEquals(activity.getPromoUrl(), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A market: link is taken over and opened as an intent for the store's package; the https
        // link below returns false and loads in the view.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=x", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://examplesoft.example/a"));
        press(BUTTON_NEUTRAL);
        // The neutral button opens the store search through DialogClickListener action 5.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search"));

        File promo = new File(activity.getFilesDir(), "promo.html");
        Files.writeString(promo.toPath(), "<p>More</p>");
        click(R.id.imgApps);
        // Once promo.html exists, the dialog loads the local file instead of the URL.
        assertEquals("file://" + promo, shadowOf((WebView) shadowOf(dialog()).getView()).getLastLoadedUrl());
        press(BUTTON_POSITIVE);
        // The positive button finishes the activity, DialogClickListener action 4.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoFetcherKeepsOnlyASuccessfulDownload() throws Exception {
        launch();
        // Port 0 lets the system choose a free port; paths without a context, like /missing, get
        // the server's 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/promo", x -> {
            // The declared length, 3, matches the three-byte body.
            x.sendResponseHeaders(200, 3);
            x.getResponseBody().write("<p>".getBytes());
            x.close();
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            File promo = new File(activity.getFilesDir(), "promo.html");
            // run is called directly, so the download finishes before the assertion.
            new PromoFetcher(activity, base + "/missing", 1).run();
            assertFalse(promo.exists());
            new PromoFetcher(activity, base + "/promo", 1).run();
            assertEquals("<p>", Files.readString(promo.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void backArmsExitForTwoSecondsOrOpensThePromo() throws Exception {
        launch();
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.exitPending);
        // After the 2.1-second wait the pending exit has lapsed without finishing the activity.
        idle(2100);
        assertFalse(activity.exitPending || activity.isFinishing());
        // With promo.html present, back shows the promo WebView and does not arm the exit.
        new File(activity.getFilesDir(), "promo.html").createNewFile();
        activity.onBackPressed();
        assertTrue(shadowOf(dialog()).getView() instanceof WebView);
        assertFalse(activity.exitPending);
    }
}
