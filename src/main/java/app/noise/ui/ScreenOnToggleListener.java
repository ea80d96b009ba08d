/*
 * Click handler for the keep-screen-on switch: it plays the click sound, saves the switch state as
 * the "screen" preference, and adds or clears FLAG_KEEP_SCREEN_ON on the activity's window.
 */
package app.noise.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;

import com.elvovel.noisemoderator.SettingsActivity;

public final class ScreenOnToggleListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public ScreenOnToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.soundPool.play(activity.soundId, 1.0F, 1.0F, 1, 0, 1.0F);
        SharedPreferences.Editor editor = activity.prefs.edit();
        if (activity.screenToggle.isChecked()) {
            editor.putBoolean("screen", true);
            // Changing the window flag here applies the setting at once, not only when the
            // preference is next read.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            editor.putBoolean("screen", false);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        editor.apply();
    }
}
