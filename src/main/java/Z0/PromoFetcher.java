/*
 * Fetches the promo page on the calling thread and stores it as promo.html in the app's files dir.
 * A non-200 reply returns without writing anything. The body is first written to promo.html.part
 * and renamed only after the streams close, so a half-finished download never takes the place of
 * the kept page.
 */
package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the promo page and keeps it as promo.html in the files dir; any failure leaves things as they were. */
public class PromoFetcher implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final int mode;

    public PromoFetcher(MainActivity activity, String url, int mode) {
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void run() {
        File dir = activity.getFilesDir();
        File part = new File(dir, "promo.html.part");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds for connecting and ten for each read; a timeout throws and falls into
            // the catch.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            // The test's /missing path gets a 404, so promo.html is not created.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                in.transferTo(out);
            }
            // Runs after try-with-resources has closed both streams, so the renamed file is
            // complete.
            part.renameTo(new File(dir, "promo.html"));
        } catch (Exception e) {
            // Any exception, from the URL, the connection or the copy, removes the partial file
            // and leaves an earlier promo.html as it was.
            part.delete();
        }
    }
}
