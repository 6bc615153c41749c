package L0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Store links in the promo page open the store; other links load in the view. */
public class PromoWebViewClient extends WebViewClient {
    public final int mode;
    public final MainActivity activity;

    public PromoWebViewClient(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("market:") || url.startsWith("https://play.google.com/store")) {
            activity.openStore(url);
            return true;
        }
        return false;
    }
}
