/*
 * Click handler for a dialog's opt-out button: it sets the "dontshowagain" preference flag when an
 * editor was supplied, then closes the dialog.
 */
package app.noise.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

public final class DontShowAgainListener implements View.OnClickListener {
    public final Dialog dialog;
    public final SharedPreferences.Editor editor;

    public DontShowAgainListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // With a null editor nothing is saved and the click only dismisses; commit() writes
        // synchronously, so the flag is stored before the dialog closes.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        dialog.dismiss();
    }
}
