/*
 * Runs the main screen of a Europe map jigsaw. setupPuzzle builds the country pieces, hands them
 * to the game view and can restore a saved game; scatterPieces lays loose pieces out over the
 * visible area; saveGame writes progress back to shared preferences. onCreate must run first: it
 * reads the screen size, preferences and views, starts consent, ads and billing, and then calls
 * setupPuzzle(true). The img...Clicked handlers change palette, zoom, settings and scattering
 * through the game view. The flags piecesScattered, showMapLines, showNames, showLongNames and
 * showPieceLabels are shared state read by the title, the settings dialog and the save string.
 */
package com.meldatia.game.mappuzzleeurope;

import A1.DelayedAction;

import L0.InitTask;
import L0.PromoWebViewClient;
import L0.SdkClient;
import L0.SdkManager;

import U.BillingClient;
import U.BillingClientBuilder;
import U.BillingClientImpl;

import Y.ConsentCallback;

import w0.ThemeHelper;

import Z0.ActivityCallback;
import Z0.AnimationEndListener;
import Z0.ApplyListener;
import Z0.BaseActivity;
import Z0.CancelListener;
import Z0.DefaultButtonListener;
import Z0.DelayedTask;
import Z0.DialogClickListener;
import Z0.DismissListener;
import Z0.ImageGetter;
import Z0.MapPiece;
import Z0.Palette;
import Z0.PieceComparator;
import Z0.PieceCompletion;
import Z0.PromoFetcher;
import Z0.SavedState;
import Z0.ScaleListener;
import Z0.SimpleClickListener;
import Z0.SortablePiece;
import Z0.TouchHandler;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends BaseActivity {
    /**
     * Refers to this activity; used as the context for the pieces, the scale detector and the
     * promo WebView.
     */
    public final MainActivity self = this;
    public int lastTouchedIndex = -1;
    public int screenWidth;
    public int screenHeight;
    /**
     * Smaller of the display's width and height in pixels, measured once in onCreate; the
     * completion overlay takes its size, text, padding and corner radius from it, so the overlay
     * stays square in either orientation.
     */
    public int minScreenSide;
    public SharedPreferences prefs;
    public GameView gameView;
    public TextView titleView, completionView;
    /**
     * Display options read by the title, settings dialog and saveGame; a restore in setupPuzzle
     * overwrites them with the saved values.
     */
    public boolean showMapLines = true, showNames = true, showLongNames = false;
    public boolean showPieceLabels = true;
    public boolean portraitMode = true;
    public Palette palette;
    public ThemeHelper themeHelper;
    public static int instanceCount = 1;
    public Vibrator vibrator;
    public ScaleGestureDetector scaleDetector;
    /**
     * Preference key for the saveGame string; setupPuzzle(false) removes it, so starting over
     * discards the saved progress.
     */
    public final String saveKey = "SAVED_GAME";
    public int lastIndex, tempIndex;
    public int lastWidth, lastHeight;
    public boolean pendingRestore = false;
    public long lastTapTime = 0;
    public long lastBackTime = 0;
    public ImageView extraImage;
    /**
     * Set by scatterPieces and cleared by setupPuzzle; it decides whether the title shows a
     * progress count, whether refresh asks for confirmation, and how a zoom reset lays the pieces
     * out again.
     */
    public boolean piecesScattered = false;
    /**
     * Set by the first back press; a second press while it is still true exits.
     */
    public boolean exitPending = false;

    // Handles touches on the game view
    public final TouchHandler touchListener = new TouchHandler(0, this);

    /**
     * Shows the completion overlay for piece p: a square of minScreenSide with a check mark, the
     * name and the correct/total count, tinted with the piece colour, then grows it from 0.3 to
     * 2.0 times scale on both axes over 1000 ms. With a 1080 px short side the view is 1080 by
     * 1080, text size and padding are 67 px (1080/16 rounded down) and the corners have a 135 px
     * radius. AnimationEndListener receives completion and runs when the animation ends.
     */
    public static void showCompletionMessage(MainActivity activity, MapPiece p, PieceCompletion completion) {

        activity.completionView.setText("\u2714\n\n" + p.name + "\n\n" + (activity.gameView.getCorrectCount()) + " / " + activity.gameView.getNumPieces());
        int textSize = activity.minScreenSide / 16;
        final int W = activity.minScreenSide;
        final int H = activity.minScreenSide;
        for (final View v : new View[]{activity.completionView}) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // The size checks keep the layout's own size while minScreenSide is still 0, for
            // example before onCreate has measured the display.
            if (W > 0) lp.width = W;
            if (H > 0) lp.height = H;
            v.setLayoutParams(lp);
            if (textSize > 0) {
                if (v instanceof TextView) ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                else if (v instanceof Button) ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                else if (v instanceof EditText) ((EditText) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                else if (v instanceof AutoCompleteTextView) ((AutoCompleteTextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                else if (v instanceof CheckBox) ((CheckBox) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        final int RADIUS = activity.minScreenSide / 8;
        background.setCornerRadius(RADIUS); // Corner radius in pixels
        background.setColor(p.color); // Background color

        // Set the background drawable to the TextView
        activity.completionView.setBackground(background);

        int padding = (activity.minScreenSide / 16);
        activity.completionView.setPadding(padding, padding, padding, padding);

        activity.completionView.setAlpha(0.8f);
        activity.completionView.setTextColor(activity.palette.textColor);
        final AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(activity.completionView, "scaleY", 0.3f, 2.0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(activity.completionView, "scaleX", 0.3f, 2.0f);
        animSet.setDuration(1000);
        animSet.playTogether(animatorX, animatorY);

        animSet.addListener(new AnimationEndListener(activity, completion));

        // extraImage is shown together with the overlay; this method never hides either view
        // again.
        final View[] viewsToShow = {activity.completionView, activity.extraImage};
        for (View view : viewsToShow) {
            view.setVisibility(View.VISIBLE);
        }
        animSet.start();
    }

    @Override
    public void hideViews(int... ids) {
        for (int id : ids) {
            findViewById(id).setVisibility(View.GONE);
        }
    }

    public void imgAppsClicked(View v) {
        showPromoDialog();
    }

    public void imgBuyClicked(View v) {
        launchPurchase();
    }

    public void imgHelpClicked(View v) {
        showHelpDialog();
    }

    public void imgPaletteClicked(View v) {
        // The index steps 0 to 3 and wraps, so 3 becomes 0; it is stored right away so setupPuzzle
        // picks the same palette on the next launch.
        int paletteIndex = prefs.getInt("PALETTE_INDEX", 0);
        paletteIndex = (paletteIndex + 1) % 4;
        prefs.edit().putInt("PALETTE_INDEX", paletteIndex).apply();
        palette = Palette.PALETTES[paletteIndex];
        View layout = findViewById(R.id.main_layout);
        // Both the layout background and the game view take the new palette; invalidate redraws
        // the pieces without rebuilding the puzzle.
        layout.setBackgroundColor(palette.backgroundColor);
        gameView.setPalette(palette);
        gameView.invalidate();
    }

    public void imgRefreshClicked(View v) {
        // Before the first scatter the pieces are laid out at once; once scattered, a confirmation
        // dialog is shown, only its positive button has a listener, and CANCEL just closes it.
        if (!piecesScattered) {
            scatterPieces();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setIcon(R.drawable.baseline_apps_black_24)
                    .setTitle("Restart Puzzle?")
                    .setPositiveButton(
                            "NEW GAME",
                            new DialogClickListener(this, 3))
                    .setNeutralButton(
                            "CANCEL",
                            null).show();
        }
    }

    public void imgScatterClicked(View v) {
        // Unlike refresh, this asks for no confirmation and leaves placed pieces where they are,
        // since scatterPieces moves only unplaced ones.
        scatterPieces();
        Toast.makeText(this, "Pieces scattered.", Toast.LENGTH_SHORT).show();
    }

    public void imgSettingsClicked(View v) {
        showSettingsDialog(false);
    }

    public void imgZoomInClicked(View v) {
        // Each tap changes zoom by one zoomStep; imgZoomOutClicked applies the same step downward.
        gameView.setZoom(gameView.zoom + gameView.zoomStep);
    }

    public void imgZoomOutClicked(View v) {
        gameView.setZoom(gameView.zoom - gameView.zoomStep);
    }

    public void imgZoomRestoreClicked(View v) {
        // After the zoom reset the pieces are laid out to match the current mode: a scattered game
        // reruns the scatter layout for the new visible area, otherwise resetPieces is used.
        gameView.resetZoom();
        if (piecesScattered) {
            scatterPieces();
        } else {
            gameView.resetPieces();
        }
        Toast.makeText(this, "Use 2 finger pinch to zoom", Toast.LENGTH_SHORT).show();
    }

    public String getPromoUrl() {
        // Adds the package name and a y or n landscape flag as query parameters, so the address
        // differs per app and per current orientation.
        boolean isLandscape = self.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return "https://examplesoft.example/mappuzzle/?id=" + getPackageName() + "&land=" + (isLandscape ? "y" : "n");
    }

    /**
     * Builds a fresh puzzle and, when restore is true, reapplies the string written by saveGame;
     * with restore false it deletes that save instead. Steps: load the stored palette, create
     * every country piece, give pieces still at colour -1 a palette colour, reset placement,
     * position and zoom, then apply the save on top. Any exception while applying the save reruns
     * setupPuzzle(false), which removes the saved string, so a bad save gives a new game rather
     * than a crash. gameView and prefs must already be set, as onCreate does.
     */
    public void setupPuzzle(boolean restore) {

        // Creating themeHelper is what lets setTitleText write titles; it returns early while this
        // is null.
        themeHelper = new ThemeHelper(24);
        piecesScattered = false;
        int paletteIndex = prefs.getInt("PALETTE_INDEX", 0);
        palette = Palette.PALETTES[paletteIndex];
        View layout = findViewById(R.id.main_layout);
        layout.setBackgroundColor(palette.backgroundColor);
        gameView.setPalette(palette);
        gameView.setBaseBmpResource(showMapLines ? R.drawable.base_map : R.drawable.plain_map);
        // The order of this list is the piece index used by saveGame and by the restore below:
        // inserting, deleting or reordering entries makes a saved index point at a different
        // country. Each entry's numbers and flag go to MapPiece unchanged.
        final ArrayList<MapPiece> myPieces = new ArrayList<>();
        myPieces.add(new MapPiece(self, "Albania", "AL", R.drawable.albania, 1286, 1672, -65, 0, false));
        myPieces.add(new MapPiece(self, "France", "FR", R.drawable.france, 431, 1252, 0, -20, false));
        myPieces.add(new MapPiece(self, "Spain", "ES", R.drawable.spain, 217, 1549, -40, 0, false));
        myPieces.add(new MapPiece(self, "Belarus", "BY", R.drawable.belarus, 1339, 935, 0, 0, false));
        myPieces.add(new MapPiece(self, "Austria", "AT", R.drawable.austria, 918, 1361, 50, -5, false));
        myPieces.add(new MapPiece(self, "Andorra", "AD", R.drawable.andorra, 620, 1673, 0, 45, true));
        myPieces.add(new MapPiece(self, "Belgium", "BE", R.drawable.belgium, 693, 1238, -30, 30, false));
        myPieces.add(new MapPiece(self, "Bosnia Herzegovina", "BA", R.drawable.bosnia, 1138, 1547, 5, -30, false));
        myPieces.add(new MapPiece(self, "Bulgaria", "BG", R.drawable.bulgaria, 1387, 1540, -10, 0, false));
        myPieces.add(new MapPiece(self, "Croatia", "HR", R.drawable.croatia, 1057, 1484, 40, 0, false));
        myPieces.add(new MapPiece(self, "Cyprus", "CY", R.drawable.cyprus, 1852, 1902, 0, 50, false));
        myPieces.add(new MapPiece(self, "Czechia", "CZ", R.drawable.czechia, 1005, 1261, -20, -10, false));
        myPieces.add(new MapPiece(self, "Denmark", "DK", R.drawable.denmark, 876, 924, -140, -35, false));
        myPieces.add(new MapPiece(self, "Estonia", "EE", R.drawable.estonia, 1244, 775, 20, -10, false));
        myPieces.add(new MapPiece(self, "Finland", "FI", R.drawable.finland, 1131, 255, 30, 80, false));
        myPieces.add(new MapPiece(self, "Germany", "DE", R.drawable.germany, 802, 1067, -20, 0, false));
        myPieces.add(new MapPiece(self, "Greece", "GR", R.drawable.greece, 1336, 1670, -10, -60, false));
        myPieces.add(new MapPiece(self, "Hungary", "HU", R.drawable.hungary, 1148, 1358, 0, 0, false));
        myPieces.add(new MapPiece(self, "Iceland", "IS", R.drawable.iceland, 221, 317, 30, 10, false));
        myPieces.add(new MapPiece(self, "Ireland", "IE", R.drawable.ireland, 298, 980, 20, 10, false));
        myPieces.add(new MapPiece(self, "Italy", "IT", R.drawable.italy, 810, 1468, -80, -170, false));
        myPieces.add(new MapPiece(self, "Kosovo", "XK", R.drawable.kosovo, 1311, 1633, 0, 50, false));
        myPieces.add(new MapPiece(self, "Latvia", "LV", R.drawable.latvia, 1238, 860, 35, -15, false));
        myPieces.add(new MapPiece(self, "Liechtenstein", "LI", R.drawable.liechtenstein, 911, 1458, 0, 45, true));
        myPieces.add(new MapPiece(self, "Lithuania", "LT", R.drawable.lithuania, 1247, 946, 15, -20, false));
        myPieces.add(new MapPiece(self, "Luxembourg", "LU", R.drawable.luxembourg, 792, 1305, 0, 50, true));
        myPieces.add(new MapPiece(self, "Malta", "MT", R.drawable.malta, 1087, 2006, 0, 45, true));
        myPieces.add(new MapPiece(self, "Moldova", "MD", R.drawable.moldova, 1494, 1321, -45, 0, false));
        myPieces.add(new MapPiece(self, "Monaco", "MC", R.drawable.monaco, 819, 1627, 0, 45, true));
        myPieces.add(new MapPiece(self, "Montenegro", "ME", R.drawable.montenegro, 1250, 1625, 0, 50, false));
        myPieces.add(new MapPiece(self, "Netherlands", "NL", R.drawable.netherlands, 720, 1140, -45, -85, false));
        myPieces.add(new MapPiece(self, "Macedonia", "MK", R.drawable.macedonia, 1333, 1670, 0, 50, false));
        myPieces.add(new MapPiece(self, "Norway", "NO", R.drawable.norway, 804, 203, -140, 200, false));
        myPieces.add(new MapPiece(self, "Poland", "PL", R.drawable.poland, 1060, 1054, 10, 0, false));
        myPieces.add(new MapPiece(self, "Portugal", "PT", R.drawable.portugal, 158, 1628, -70, -70, false));
        myPieces.add(new MapPiece(self, "Romania", "RO", R.drawable.romania, 1295, 1341, 0, 0, false));
        myPieces.add(new MapPiece(self, "Russia", "RU", R.drawable.russia, 1220, 57, 100, -50, false));
        myPieces.add(new MapPiece(self, "San Marino", "SM", R.drawable.san_marino, 1019, 1631, 0, 45, true));
        myPieces.add(new MapPiece(self, "Serbia", "RS", R.drawable.serbia, 1247, 1489, 0, 0, false));
        myPieces.add(new MapPiece(self, "Slovakia", "SK", R.drawable.slovakia, 1162, 1316, 50, 20, false));
        myPieces.add(new MapPiece(self, "Slovenia", "SI", R.drawable.slovenia, 1052, 1465, 0, 50, false));
        myPieces.add(new MapPiece(self, "Sweden", "SE", R.drawable.sweden, 962, 335, -40, 0, false));
        myPieces.add(new MapPiece(self, "Switzerland", "CH", R.drawable.switzerland, 788, 1436, 0, -10, false));
        myPieces.add(new MapPiece(self, "Turkey", "TR", R.drawable.turkey, 1553, 1557, 50, 0, false));
        myPieces.add(new MapPiece(self, "Ukraine", "UA", R.drawable.ukraine, 1341, 1075, 0, -40, false));
        myPieces.add(new MapPiece(self, "United Kingdom", "UK", R.drawable.united_kingdom, 401, 811, 30, 110, false));
        myPieces.add(new MapPiece(self, "Vatican City", "VA", R.drawable.vatican, 1019, 1714, 0, 45, true));
        // Only pieces whose colour is still -1 get one from pickColor, which is handed the whole
        // list along with the piece.
        for (MapPiece piece : myPieces) {
            if (piece.color == -1)
                piece.setColor(palette.pickColor(piece, myPieces));
        }
        gameView.setPieces(myPieces);
        updateBaseBitmap();
        gameView.setNameOn(showNames);
        gameView.setLongNameOn(showLongNames);
        // Reset placements for new puzzle
        for (MapPiece p : gameView.pieces) p.placed = false;
        gameView.invalidate();


        // Reset piece positions (from originX/Y)
        for (MapPiece p : gameView.pieces) {
            p.x = p.originX;
            p.y = p.originY;
        }
        gameView.invalidate();

        // Reset zoom
        gameView.resetZoom();

        if (restore) {
            final String saveData = prefs.getString(saveKey, null);
            // A missing or empty save string skips the restore and keeps the fresh layout; the
            // listener, title and scale detector setup below runs in either case.
            if (saveData != null && !saveData.isEmpty()) {
                try {
                    SavedState ss = SavedState.parse(prefs.getString(saveKey, null));
                    if (ss != null) {
                        piecesScattered = ss.scattered;
                        showMapLines = ss.showMapLines;
                        showNames = ss.showNames;
                        showLongNames = ss.showLongNames;
                        showPieceLabels = ss.showPieceLabels;
                        gameView.setNameOn(showNames);
                        gameView.setLongNameOn(showLongNames);
                        // Each saved index marks that piece as placed at its origin and clears its
                        // move count.
                        for (int i : ss.lockedIndexes) { // Alert: must be the same index
                            MapPiece p = gameView.pieceAt(i);
                            p.x = p.originX;
                            p.y = p.originY;
                            p.placed = true;
                            p.moves = 0;
                        }

                        // The base map and title are refreshed again because the restored flags
                        // can differ from the ones used above, for example showMapLines choosing
                        // between the lined and plain map.
                        updateBaseBitmap();
                        refreshTitle();
                        gameView.invalidate();
                        gameView.resetZoom();
                        gameView.resetPieces();
                        // For a saved scattered game the loose pieces are laid out now, and
                        // DelayedAction code 9 is posted to the view's queue, so it runs after
                        // this method returns.
                        if (piecesScattered) {
                            gameView.post(new DelayedAction(9, this));
                            scatterPieces();
                        }
                    }
                } catch (Exception e) {
                    // The recursive call also sets the listener, title and scale detector, and
                    // these steps then run once more when this call continues.
                    setupPuzzle(false);
                }
            }
        } else {
            prefs.edit().remove(saveKey).apply();
        }
        gameView.setOnTouchListener(touchListener);
        refreshTitle();
        scaleDetector = new ScaleGestureDetector(self, new ScaleListener(this));
    }

    /**
     * Restricting the intent to the Play Store package opens url only in that app; any exception,
     * such as no activity to handle the intent, is swallowed and the call does nothing.
     */
    public void openStore(String url) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.android.vending");
            // open the link in the Play Store app
            startActivity(intent);
        } catch (Exception anfe) {
        }
    }

    /**
     * Writes five Y/N flags (scattered, map lines, names, long names, labels), then the
     * comma-joined indexes of locked pieces, all separated by semicolons. Example: a scattered
     * game with lines and names on, long names off, labels on and pieces 3 and 7 locked gives
     * Y;Y;Y;N;Y;3,7. With nothing locked the last field is empty: Y;Y;Y;N;Y;. apply writes in the
     * background, so the call returns before the value reaches disk.
     */
    public void saveGame() {
        boolean isScattered = piecesScattered;
        boolean lines = showMapLines;
        boolean names = showNames;
        boolean longNames = showLongNames;
        boolean labels = showPieceLabels;
        ArrayList<Integer> locked = gameView.getLockedIndexes();

        SharedPreferences.Editor edit = prefs.edit();
        String savedString = (isScattered ? "Y" : "N")
                + ";" + (lines ? "Y" : "N")
                + ";" + (names ? "Y" : "N")
                + ";" + (longNames ? "Y" : "N")
                + ";" + (labels ? "Y" : "N")
                + ";" + TextUtils.join(",", locked);

        edit.putString(saveKey, savedString).apply();
    }

    @Override
    public void onBackPressed() {
        if (!isPro && new File(getFilesDir(), "promo.html").exists()) {
            showPromoDialog();
            return;
        }
        if (exitPending) {
            finish();
            System.exit(0);
            return;
        }
        exitPending = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        handler.postDelayed(new DelayedTask(this, 1), 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the no-title feature come ahead of super.onCreate and
        // setContentView because a window feature requested after content is added throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored orientation choice, portrait by default, is applied before the layout is
        // inflated.
        portraitMode = prefs.getBoolean("IS_PORTRAIT_ON", true);
        setRequestedOrientation(portraitMode ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);

        vibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.minScreenSide = Math.min(screenWidth, screenHeight);

        setContentView(R.layout.main_layout);
        titleView = findViewById(R.id.titleText);
        completionView = findViewById(R.id.completionText);
        // bringToFront moves the toolbar to the top of its parent's drawing order, so it is drawn
        // above its siblings.
        findViewById(R.id.toolbar).bringToFront();

        // Transfer context to Base Activity
        activityCallback = new ActivityCallback(this);
        // These inherited fields are filled before initAds and before the consent and billing
        // setup below starts.
        sharedPrefs = prefs;

        // Initialize ad container
        bannerContainer = findViewById(R.id.adContainer);
        initAds();
        // Request consent information before showing ads
        if (!isPro) {
            // Consent setup runs only for non-Pro users: it marks an update as requested under the
            // client's lock, then queues an InitTask on the manager's executor, so that work runs
            // off the main thread.
            ThemeHelper consentParams = new ThemeHelper(16);
            SdkClient client = SdkManager.getInstance(this).clientHolder.get();
            sdk = client;
            ActivityCallback onConsentUpdated = new ActivityCallback(this);
            ConsentCallback onConsentFailed = new ConsentCallback();
            synchronized (client.lock) {
                client.updateRequested = true;
            }
            SdkManager manager = client.manager;
            InitTask task = new InitTask(manager, this, consentParams, onConsentUpdated, onConsentFailed, 0);
            manager.executor.execute(task);
            // getAndSet(true) returns the old value, so only the first caller that finds the flag
            // false initializes MobileAds and loads the banner and interstitial. If the SDK is not
            // ready yet, requestConsent is called instead.
            if (sdk.isReady()) {
                if (!adsInitialized.getAndSet(true)) {
                    MobileAds.initialize(this);
                    loadBanner();
                    loadInterstitial();
                }
            } else {
                requestConsent();
            }
        }
        /////////////////////////////////////////////////////////////////////////
        BaseActivity billingContext = context;
        BillingClientBuilder builder = new BillingClientBuilder(billingContext);
        builder.listener = this;
        builder.pendingPurchases = new ThemeHelper(18);
        // Each missing requirement throws IllegalArgumentException, which aborts onCreate before
        // any billing client exists.
        if (billingContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (builder.listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (builder.pendingPurchases == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        BillingClient client;
        if (builder.listener != null) {
            // useAlternativeClient chooses which client class is built; both get the
            // pending-purchases object, the context and the purchase listener.
            if (builder.useAlternativeClient()) {
                client = new BillingClientImpl(builder.pendingPurchases, billingContext, builder.listener);
            } else {
                client = new BillingClient(builder.pendingPurchases, billingContext, builder.listener);
            }
        } else {
            if (builder.useAlternativeClient()) {
                client = new BillingClientImpl(builder.pendingPurchases, billingContext);
            } else {
                client = new BillingClient(builder.pendingPurchases, billingContext);
            }
        }
        billingClient = client;

        // Start the billing connection
        client.startConnection(new B0.ConnectionListener(this));

        // The root content view keeps the screen awake while it is visible, so the display does
        // not dim during play.
        rootView = findViewById(android.R.id.content);
        /////////////////////////////////////////////////////////////////////////
        rootView.setKeepScreenOn(true);
        run();
        extraImage = findViewById(R.id.extraImage);
        extraImage.setOnClickListener(new SimpleClickListener(1));
        // gameView must be found before setupPuzzle(true), which configures it and restores the
        // saved game.
        gameView = findViewById(R.id.gameView);
        setupPuzzle(true);
        // Runs after setupPuzzle so it sees the restored piecesScattered flag.
        updateProButtons();
        new Handler().postDelayed(new DelayedTask(this, 2), 5000);
        boolean isTutorialHelpShown = prefs.getBoolean("HELP_SHOWN", false);
        // The flag is stored before the help task is posted, so help is scheduled only on the
        // first launch even if the app closes within the next 2000 ms.
        if (!isTutorialHelpShown) {
            prefs.edit().putBoolean("HELP_SHOWN", true).apply();
            new Handler().postDelayed(new DelayedTask(this, 3), 2000);
        }
        // The promo fetch runs on its own background thread, off the main thread; the thread ends
        // once the fetch is done.
        ExecutorService promoExecutor = Executors.newSingleThreadExecutor();
        // getPromoUrl is evaluated here on the main thread, so the address carries the orientation
        // at creation.
        promoExecutor.execute(new PromoFetcher(self, getPromoUrl(), 1));
        promoExecutor.shutdown();
    }

    public void refreshTitle() {
        // An empty name always skips the piece-label branch in setTitleText, leaving the progress
        // or plain title.
        setTitleText("");
    }

    /**
     * Picks one of three titles. A non-empty name with labels on shows that name. Otherwise a
     * scattered game shows correct/total, for example Europe (12/47) when the counts are 12 and
     * 47. Otherwise the app title is shown, with Pro added for Pro users. Does nothing until
     * setupPuzzle has created themeHelper.
     */
    public void setTitleText(String name) {
        if (themeHelper == null) return;

        if (name != null && !name.isEmpty() && showPieceLabels) {
            titleView.setText("Europe : " + name);
        } else if (piecesScattered) {
            titleView.setText("Europe (" + gameView.getCorrectCount() + "/" + gameView.getNumPieces() + ")");
        } else {
            titleView.setText("Europe Map Puzzle" + (isPro ? " Pro" : ""));
        }
    }

    /**
     * Builds the help text as HTML, adding the tiny-piece paragraph only when some piece has
     * isTiny set, and appends the app name, a Pro suffix and the version name. ImageGetter turns
     * each img src name into an inline icon. Android 7.0 and newer take the flags form of
     * Html.fromHtml; older releases use the form without flags.
     */
    public void showHelpDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("HOW TO PLAY");
        adb.setIcon(R.drawable.baseline_info_black_24);
        boolean hasTiny = false;
        for (MapPiece p : gameView.pieces) {
            if (p.isTiny) {
                hasTiny = true;
                break;
            }
        }

        String appName = getString(R.string.app_name);
        String version = "";
        // If the version lookup fails, the version text stays empty and the dialog still opens.
        try {
            version = " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        String tinyHelp = hasTiny
                ? "<img src='ic_circle'> Indicators are shown for potential placements for tiny pieces.<br><br>" : "";
        String help = "<img src='ic_touch'> Tap on the map to start. Touch and drag to move pieces to their correct locations on the map.<br><br><img src='ic_zoom_in'> Use pinch zoom or the zoom buttons when playing small pieces.<br><br>"
                + tinyHelp
                + "<img src='ic_scatter'> Click the scatter button to arrange remaining pieces anytime within the zoomed area.<br><br><img src='ic_settings'> Use the settings button to change the game difficulty level by showing or hiding the map lines and/or labels.<br><br><img src='ic_palette_black'> Switch between color palettes including dark/light and single/multi color pieces.<br><br><b>DISCLAIMER</b><br><br>This puzzle is for entertainment and educational purposes only. We cannot guarantee the geographical, political, or geopolitical accuracy of the map. The map and puzzle pieces are stylized representations and may not reflect the real scale, shape or location of the places. Some areas may be omitted or adjusted for puzzle design.<br><br><b>ABOUT GAME</b><br><br>"
                + appName + (isPro ? " Pro" : "") + version
                + "</b><br>by Examplesoft<br>www.examplesoft.example<br>support@examplesoft.example";
        ImageGetter imageGetter = new ImageGetter(this);

        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(help, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            spanned = Html.fromHtml(help, imageGetter, null);
        }

        adb.setMessage(spanned);
        adb.setPositiveButton("CLOSE", null);
        adb.show();
    }

    /**
     * Each switch starts at the current field value; nothing changes until APPLY, which hands all
     * five switches to ApplyListener. CANCEL and DEFAULT have their own listeners, and the dismiss
     * listener is attached only when sound is true.
     */
    public void showSettingsDialog(boolean sound)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(R.drawable.ic_settings_black_24);
        adb.setTitle("Game Settings");

        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.settings, null);
        Switch swPortrait = v.findViewById(R.id.switchPortrait);
        swPortrait.setChecked(portraitMode);
        Switch swMapLines = v.findViewById(R.id.switchMapLines);
        swMapLines.setChecked(showMapLines);
        Switch swNames = v.findViewById(R.id.switchNames);
        swNames.setChecked(showNames);
        Switch swLongNames = v.findViewById(R.id.switchLongNames);
        swLongNames.setChecked(showLongNames);
        Switch swLabels = v.findViewById(R.id.switchLabels);
        swLabels.setChecked(showPieceLabels);

        adb.setView(v);
        adb.setPositiveButton("APPLY", new ApplyListener(this, swMapLines, swLabels, swNames, swLongNames, swPortrait));
        adb.setNegativeButton("CANCEL", new CancelListener());
        adb.setNeutralButton("DEFAULT", new DefaultButtonListener(this, 0));

        AlertDialog dialog = adb.create();
        if (sound) {
            dialog.setOnDismissListener(new DismissListener(this));
        }
        dialog.show();
    }

    /**
     * Shows the promo page in a WebView inside a dialog. Free users get EXIT, CANCEL and MORE; Pro
     * users get CLOSE and MORE. A local promo.html in the files directory is loaded when present,
     * with file access enabled only for that case; otherwise the remote promo address is loaded.
     */
    public void showPromoDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("More Examplesoft Map Puzzles");

        WebView webView = new WebView(self);
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport zooms the page out to fit the dialog's width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new PromoWebViewClient(1, this));

        webView.setWebChromeClient(new WebChromeClient());

        adb.setView(webView);
        adb.setNegativeButton(isPro ? "CLOSE" : "CANCEL", null);

        adb.setNeutralButton("MORE", new DialogClickListener(this, 5));
        if (!isPro) {
            adb.setPositiveButton("EXIT", new DialogClickListener(this, 4));
        }

        AlertDialog promo = adb.show();

        File promoFile = new File(getFilesDir(), "promo.html");
        if (promoFile.exists()) {
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl("file://" + promoFile.getAbsolutePath());
        } else {
            webView.loadUrl(getPromoUrl());
        }
    }

    /**
     * Moves every unplaced piece into a packed layout over the visible area while placed pieces
     * stay put, then marks the game scattered and refreshes the title. Portrait fills rows left to
     * right and wraps downward; landscape fills columns top to bottom and wraps to the right. The
     * map is realigned only when its bitmap is loaded and zoom equals targetZoom.
     */
    public void scatterPieces() {
        if (portraitMode) {
            if (gameView.baseBitmap != null && gameView.zoom == gameView.targetZoom) {
                // Example: a 1080 by 1920 view with a 2000 by 2100 bitmap at zoom 0.5 gives a 1000
                // by 1050 map, so offsetX becomes 40 and offsetY becomes 870.
                int mapW = (int) (gameView.baseBitmap.getWidth() * gameView.zoom);
                int mapH = (int) (gameView.baseBitmap.getHeight() * gameView.zoom);

                // Centre the map horizontally and align it to the bottom
                gameView.offsetX = (gameView.getWidth() - mapW) / 2;
                gameView.offsetY = (gameView.getHeight() - mapH);
                gameView.invalidate();
            }
            // Lay out the loose pieces in rows across the visible area
            if (!gameView.scattering) {
                // scattering stops a nested call from starting a second layout while this one
                // runs, and is cleared once the pieces have been moved.
                gameView.scattering = true;
                ArrayList<SortablePiece> loose = new ArrayList<>();
                for (int i = 0; i < gameView.pieces.size(); i++) {
                    if (!gameView.pieceAt(i).placed) {
                        MapPiece piece = gameView.pieces.get(i);
                        piece.placed = false;
                        loose.add(new SortablePiece(piece, piece.sortKey));
                    }
                }
                // Loose pieces are placed in the comparator's order over their sortKey: mode 0
                // here, mode 1 for the column layout.
                Collections.sort(loose, new PieceComparator(0));
                Rect visibleArea = gameView.getVisibleArea();
                // gap is a thirtieth of the shorter visible side and the margin is twice that; a
                // 1080 by 1500 area gives a 36 px gap and a 72 px margin, so rows run from x 72 to
                // 1008.
                int gap = Math.min(visibleArea.width(), visibleArea.height()) / 30;
                int margin = gap * 2;
                Rect area = new Rect(visibleArea.left + margin, visibleArea.top + margin, visibleArea.right - margin,
                        visibleArea.bottom - margin);
                int left = area.left;
                int top = area.top;
                // Raising the right limit by one gap lets a row's last piece reach one gap into
                // the margin. Continuing the example with widths 400, 500 and 300: the first goes
                // at x 72, the second goes at 508 and ends at 1008, within 1044, and the third
                // would end at 1344, so it wraps to x 72 on a new row placed below the tallest
                // piece so far plus one gap.
                area.right += gap;
                int rowHeight = 0;
                for (int i = 0; i < loose.size(); i++) {
                    MapPiece piece = loose.get(i).piece;
                    int width = piece.width;
                    if (left + width > area.right) {
                        left = area.left;
                        top = rowHeight + gap + top;
                        rowHeight = 0;
                    }
                    piece.x = left;
                    piece.y = top;
                    int height = piece.height;
                    if (rowHeight < height) {
                        rowHeight = height;
                    }
                    left += width + gap;
                }
                gameView.invalidate();
                gameView.scattering = false;
            }
        } else {
            if (gameView.baseBitmap != null && gameView.zoom == gameView.targetZoom) {
                int mapW = (int) (gameView.baseBitmap.getWidth() * gameView.zoom);
                int mapH = (int) (gameView.baseBitmap.getHeight() * gameView.zoom);

                // Align the map to the right and centre it vertically
                gameView.offsetX = (gameView.getWidth() - mapW);
                gameView.offsetY = (gameView.getHeight() - mapH) / 2;
                gameView.invalidate();
            }
            // Lay out the loose pieces in columns across the visible area
            if (!gameView.scattering) {
                gameView.scattering = true;
                ArrayList<SortablePiece> loose = new ArrayList<>();
                for (int i = 0; i < gameView.pieces.size(); i++) {
                    if (!gameView.pieceAt(i).placed) {
                        MapPiece piece = gameView.pieces.get(i);
                        piece.placed = false;
                        loose.add(new SortablePiece(piece, piece.sortKey));
                    }
                }
                Collections.sort(loose, new PieceComparator(1));
                Rect visibleArea = gameView.getVisibleArea();
                int gap = Math.min(visibleArea.width(), visibleArea.height()) / 30;
                int margin = gap * 2;
                Rect area = new Rect(visibleArea.left + margin, visibleArea.top + margin, visibleArea.right - margin,
                        visibleArea.bottom - margin);
                int left = area.left;
                int top = area.top;
                // Mirrors the row layout: the bottom limit grows by one gap, and when a piece
                // would pass it the next column starts at the top, to the right of the widest
                // piece so far plus one gap.
                area.bottom += gap;
                int columnWidth = 0;
                for (int i = 0; i < loose.size(); i++) {
                    MapPiece piece = loose.get(i).piece;
                    int height = piece.height;
                    if (top + height > area.bottom) {
                        top = area.top;
                        left = columnWidth + gap + left;
                        columnWidth = 0;
                    }
                    piece.x = left;
                    piece.y = top;
                    int width = piece.width;
                    if (columnWidth < width) {
                        columnWidth = width;
                    }
                    top += height + gap;
                }
                gameView.invalidate();
                gameView.scattering = false;
            }
        }
        // Set even when the layout was skipped because a scatter was already running, so the title
        // switches to the progress count.
        piecesScattered = true;
        refreshTitle();
    }

    public void updateBaseBitmap() {
        gameView.setBaseBmpResource(showMapLines ? R.drawable.base_map : R.drawable.plain_map);
    }

    /**
     * Pro users get the scatter button and lose refresh; free users get the reverse. The title is
     * refreshed only when not scattered, because the Pro suffix appears only in that form of the
     * title.
     */
    public void updateProButtons() {
        findViewById(R.id.imgScatter).setVisibility(isPro ? View.VISIBLE : View.GONE);
        findViewById(R.id.imgRefresh).setVisibility(isPro ? View.GONE : View.VISIBLE);
        if (!piecesScattered) refreshTitle();
    }
}
