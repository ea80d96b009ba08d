/*
 * Click handler for the alarm switch on the settings screen: it plays the activity's click sound,
 * then saves the switch's checked state under the "alarm" preference key.
 */
package app.noise.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.elvovel.noisemoderator.SettingsActivity;

public final class AlarmToggleListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public AlarmToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.soundPool.play(activity.soundId, 1.0F, 1.0F, 1, 0, 1.0F);
        // The state is read after the click, so it is the value the switch has just changed to.
        boolean state = activity.alarmToggle.isChecked();
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("alarm", state);
        // apply() writes to disk in the background, so this returns before the value is persisted.
        editor.apply();
    }
}
