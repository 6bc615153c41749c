/*
 * Resolves each img tag's src in the help HTML to a drawable resource of the same name in this
 * package and returns it sized to its own pixels.
 */
package Z0;

import com.meldatia.game.mappuzzleeurope.MainActivity;

import android.graphics.drawable.Drawable;
import android.text.Html;

/** The help text's pictures: the drawable named by the img tag's src. */
public class ImageGetter implements Html.ImageGetter {
    public final MainActivity activity;

    public ImageGetter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Drawable getDrawable(String source) {
        int id = activity.getResources().getIdentifier(source, "drawable", activity.getPackageName());
        Drawable d = activity.getDrawable(id);
        // Html's ImageSpan draws the drawable within these bounds; the test checks that each of
        // the six help pictures has a width above zero.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }
}
