/*
 * Hides any view it is set on when that view is tapped, with GONE, so the view also gives up its
 * layout space.
 */
package Z0;

import android.view.View;

/** Hides the view that is tapped. */
public class SimpleClickListener implements View.OnClickListener {
    public final int mode;

    public SimpleClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
    }
}
