package app.noise.ui;

import android.content.SharedPreferences;

import com.elvovel.noisemoderator.R;
import com.elvovel.noisemoderator.SettingsActivity;

/**
 * Turns the range bar's two values into the green/orange/red dB labels and saves them.
 */
public final class ThresholdChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {
    public final SettingsActivity activity;

    public ThresholdChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Values are nudged before use: min=20,max=20 gives min=21,max=22, shown as "20-20dB",
     * "21-21dB" and "22-100dB".
     */
    public final void updateRangeLabels(RangeSeekBar seekBar, int minValue, int maxValue) {
        if (minValue <= 21) {
            minValue++;
        }
        // A max of 100 becomes 99, so the red band always has at least 99-100dB.
        if (maxValue == 100) {
            maxValue--;
        }
        // Pushes max up when the thumbs meet low on the bar, e.g. 50/50 becomes 50/51.
        if (maxValue <= minValue && maxValue < 98) {
            maxValue = minValue + 1;
        }
        // Near the top, where max cannot go up, min is pulled down instead: 99/99 becomes 98/99.
        if (minValue >= maxValue && minValue > 22) {
            minValue = maxValue - 1;
        }
        activity.greenRangeText = activity.findViewById(R.id.tvGreenRange);
        StringBuilder sb = new StringBuilder();
        sb.append("20-");
        sb.append(minValue - 1);
        sb.append("dB");
        activity.greenRangeText.setText(sb.toString());
        activity.orangeRangeText = activity.findViewById(R.id.tvOrangeRange);
        StringBuilder sb2 = new StringBuilder();
        sb2.append(minValue);
        sb2.append("-");
        sb2.append(maxValue - 1);
        sb2.append("dB");
        activity.orangeRangeText.setText(sb2.toString());
        activity.redRangeText = activity.findViewById(R.id.tvRedRange);
        StringBuilder sb3 = new StringBuilder();
        sb3.append(maxValue);
        sb3.append("-100dB");
        activity.redRangeText.setText(sb3.toString());
        // The stored thresholds are the adjusted values, not the raw bar values; the bar itself is
        // not moved.
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putInt("minThreshold", minValue);
        editor.putInt("maxThreshold", maxValue);
        editor.apply();
    }
}
