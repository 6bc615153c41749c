/*
 * Dismisses the dialog, whichever button it is set on, with no other effect.
 */
package Z0;

import android.content.DialogInterface;

/** Closes the dialog. */
public class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
