package app.noise.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Click handler that opens the app's store listing, then closes the dialog.
 */
public final class MarketLinkListener implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;

    public MarketLinkListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The link is built from AppConfig.packageName when clicked, so later changes to that
        // field take effect.
        context.startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + AppConfig.packageName)
        ));
        // Dismissed only after startActivity returns normally.
        dialog.dismiss();
    }
}
