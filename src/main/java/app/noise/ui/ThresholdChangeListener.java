/*
 * Turns the two dB values chosen on the seek bar into band labels and stored thresholds. It nudges
 * the values apart, writes green, orange and red range texts on the activity, and saves
 * minThreshold and maxThreshold to its preferences.
 */
package app.noise.ui;

import android.content.SharedPreferences;

import com.elvovel.noisemoderator.R;
import com.elvovel.noisemoderator.SettingsActivity;

public final class ThresholdChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {
    public final SettingsActivity activity;

    public ThresholdChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public final void updateRangeLabels(RangeSeekBar seekBar, int minValue, int maxValue) {
        // Traced: min 20 becomes 21 and max 100 becomes 99; 50/50 gives max 51; 99/100 gives max
        // 99 and then min 98.
        if (minValue <= 21) {
            minValue++;
        }
        if (maxValue == 100) {
            maxValue--;
        }
        if (maxValue <= minValue && maxValue < 98) {
            maxValue = minValue + 1;
        }
        if (minValue >= maxValue && minValue > 22) {
            minValue = maxValue - 1;
        }
        // Each call looks up the three text views again and stores them on the activity; green
        // ends one dB below min, e.g. min 21 gives "20-20dB".
        activity.greenRangeText = activity.findViewById(R.id.tvGreenRange);
        activity.greenRangeText.setText("20-" + (minValue - 1) + "dB");
        activity.orangeRangeText = activity.findViewById(R.id.tvOrangeRange);
        activity.orangeRangeText.setText(minValue + "-" + (maxValue - 1) + "dB");
        activity.redRangeText = activity.findViewById(R.id.tvRedRange);
        activity.redRangeText.setText(maxValue + "-100dB");
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putInt("minThreshold", minValue);
        editor.putInt("maxThreshold", maxValue);
        editor.apply();
    }
}
