/*
 * Click handler that closes the dialog given to its constructor and does nothing else.
 */
package app.noise.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
