/*
 * Click handler that finishes the Legal activity it holds, closing that screen.
 */
package app.noise.ui;

import android.view.View;

import com.elvovel.noisemoderator.Legal;

public final class FinishActivityListener implements View.OnClickListener {
    public final Legal activity;

    public FinishActivityListener(Legal activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
