/*
 * Robolectric tests of SettingsActivity, whose settings stay behind a purchase button until
 * billingHelper, the c_2 client, holds a purchase of extra_features. Tests either leave the client
 * unconnected, since nothing in Robolectric answers its bind intent, or connect it by calling its
 * ServiceConnection with the Store binder below, or record a purchase in its inapp cache and call
 * updatePurchaseState. The unlocked screen is then checked through its toggles, the RangeSeekBar
 * and the preferences they write.
 */
package com.elvovel.noisemoderator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.noise.ui.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Purchase data as JSON with the product and an order id; the refusal test pairs it with a
     * signature that does not verify, while unlocked() records it through i(), which checks
     * nothing.
     */
    private static final String PURCHASE = "{\"productId\":\"extra_features\",\"orderId\":\"GPA.1\"}";

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The store's billing service, as a test hands it to the billing client. */
    private static class Store extends Binder implements c.a.b.a.a {
        /**
         * Each buy-intent request as "package product type", checked after a purchase click.
         */
        final List<String> buyRequests = new ArrayList<>();

        Store() {
            // Registers this object under the service descriptor, so the client's
            // queryLocalInterface returns it; without this the client would hold null and stay
            // unconnected.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String productId, String type, String payload) {
            buyRequests.add(packageName + " " + productId + " " + type);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle b(int apiVersion, String packageName, String type, Bundle productIds) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList(
                    "{\"productId\":\"extra_features\",\"price\":\"1,99 €\"}")));
            return answer;
        }

        @Override
        public Bundle c(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return answer;
        }

        @Override
        public Binder asBinder() {
            return this;
        }
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static SettingsActivity unlocked() throws Exception {
        SettingsActivity activity = open();
        // i() puts the purchase in the client's inapp cache and writes it to the preferences;
        // updatePurchaseState then opens the settings, and idling runs any UI work still queued.
        activity.billingHelper.e.i("extra_features", PURCHASE, "signature");
        activity.updatePurchaseState();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnThePurchaseScreenAndTellsThatBillingIsMissing() {
        SettingsActivity activity = open();
        // The client's constructor finds no billing service to bind in Robolectric, so the
        // activity reports this as soon as it opens.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("In-app billing service is unavailable"));
        activity.findViewById(R.id.btPurchaseSettings).performClick();
        // Buying before the client connects only shows a toast.
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        // The settings layout is not shown yet, so its alarm toggle cannot be found.
        assertNull(activity.findViewById(R.id.tgAlarm));
        assertFalse(activity.billingInitialized);
    }

    @Test
    public void upArrowClosesSettings() {
        SettingsActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View upArrow = null;
        // Looks for the toolbar's navigation button, a child with no id that has a click listener;
        // the last such child wins.
        for (int n = 0; n < toolbar.getChildCount(); n++) {
            if (toolbar.getChildAt(n).getId() == View.NO_ID && toolbar.getChildAt(n).hasOnClickListeners()) {
                upArrow = toolbar.getChildAt(n);
            }
        }
        upArrow.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectedStoreShowsThePriceAndTakesThePurchase() {
        SettingsActivity activity = open();
        Store store = new Store();
        // Calls the client's ServiceConnection directly; with the Store attached g() turns true
        // and the handler's onBillingInitialized runs, after which the button carries the Store's
        // price.
        activity.billingHelper.i.onServiceConnected(new ComponentName("com.android.vending", "Billing"), store);
        assertTrue(activity.billingInitialized);
        Button button = activity.findViewById(R.id.btPurchaseSettings);
        assertEquals("Unlock settings (1,99 €)", button.getText().toString());

        button.performClick();
        // The request carries the package name taken from the context, the product id and the
        // inapp type.
        assertEquals(Arrays.asList("com.elvovel.noisemoderator extra_features inapp"), store.buyRequests);
        // The Store's PendingIntent is started for a result under request code 32459.
        assertEquals(32459, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() {
        SettingsActivity activity = open();
        activity.billingHelper.i.onServiceConnected(new ComponentName("com.android.vending", "Billing"), new Store());
        // A result as the store's purchase screen returns it, but with a signature that does not
        // verify against the app's key.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE)
                .putExtra("INAPP_DATA_SIGNATURE", "bm90IGEgc2lnbmF0dXJl");
        activity.onActivityResult(32459, Activity.RESULT_OK, result);
        // The purchase is refused: the settings stay unloaded and the purchase button remains.
        assertFalse(activity.settingsLoaded);
        assertNotNull(activity.findViewById(R.id.btPurchaseSettings));
        // j() rebuilds the cache from the preferences, so the empty map shows that nothing was
        // saved there either.
        activity.billingHelper.e.j();
        assertTrue(activity.billingHelper.e.b.isEmpty());
    }

    @Test
    public void recordedPurchaseOpensTheSettings() throws Exception {
        // Saved before the screen opens, so the alarm toggle starts checked; the screen toggle,
        // with nothing saved, starts unchecked.
        preferences.edit().putBoolean("alarm", true).commit();
        SettingsActivity activity = unlocked();
        assertTrue(activity.settingsLoaded);
        assertNull(activity.findViewById(R.id.btPurchaseSettings));
        assertTrue(activity.alarmToggle.isChecked());
        assertFalse(activity.screenToggle.isChecked());
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void togglesSaveAlarmAndScreenAndApplyTheScreenFlag() throws Exception {
        SettingsActivity activity = unlocked();
        // Each toggle click writes its preference at once; the alarm toggle also plays the switch
        // sound.
        activity.alarmToggle.performClick();
        assertTrue(preferences.getBoolean("alarm", false));
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.rocker_switch));

        // The screen toggle sets the keep-screen-on flag when turned on and clears it when turned
        // off.
        activity.screenToggle.performClick();
        assertTrue(preferences.getBoolean("screen", false));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.screenToggle.performClick();
        assertFalse(preferences.getBoolean("screen", true));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static void drag(RangeSeekBar bar, float fromX, float toX) {
        // Sends a down at fromX, one move at the midpoint and an up at toX, 10 ms apart, all at
        // half the bar's height.
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private void assertRanges(SettingsActivity activity, String green, String orange, String red, int min, int max) {
        // Checks the three range labels together with the thresholds saved in the preferences.
        assertEquals(Arrays.asList(green, orange, red), Arrays.asList(text(activity, R.id.tvGreenRange),
                text(activity, R.id.tvOrangeRange), text(activity, R.id.tvRedRange)));
        assertEquals(min, preferences.getInt("minThreshold", 0));
        assertEquals(max, preferences.getInt("maxThreshold", 0));
    }

    @Test
    public void rangeBarStartsFromTheThresholdsAndSavesWhatIsDragged() throws Exception {
        preferences.edit().putInt("minThreshold", 40).putInt("maxThreshold", 80).commit();
        SettingsActivity activity = unlocked();
        // The bar is the first child of llNoiseRange.
        RangeSeekBar bar = (RangeSeekBar) ((LinearLayout) activity.findViewById(R.id.llNoiseRange)).getChildAt(0);
        assertEquals(Arrays.asList(40, 80), Arrays.asList(bar.getSelectedMinValue(), bar.getSelectedMaxValue()));
        // Orange covers min up to max - 1: 40 to 79 for thresholds 40 and 80.
        assertEquals("40-79db", text(activity, R.id.tvOrangeRange));
        // A nonzero width shows that layout has run, so normalizedToX gives real pixel positions
        // for the drags.
        assertTrue(bar.getWidth() > 0);

        // Dragging the max thumb to the right edge saves 99, not 100, giving green 20-39, orange
        // 40-98 and red 99-100.
        drag(bar, bar.normalizedToX(bar.normalizedMax), bar.getWidth());
        assertRanges(activity, "20-39dB", "40-98dB", "99-100dB", 40, 99);
        // Dragging the min thumb to the left edge saves 21, not 20, leaving green at just 20-20.
        drag(bar, bar.normalizedToX(bar.normalizedMin), 0);
        assertRanges(activity, "20-20dB", "21-98dB", "99-100dB", 21, 99);
        // Dragging max to the left edge stops at 22, one above min 21, so orange shrinks to 21-21
        // and red starts at 22; the two thresholds never meet.
        drag(bar, bar.normalizedToX(bar.normalizedMax), 0);
        assertRanges(activity, "20-20dB", "21-21dB", "22-100dB", 21, 22);
    }

    @Test
    public void rangeBarKeepsItsThumbsAcrossSaveAndRestore() throws Exception {
        preferences.edit().putInt("minThreshold", 45).putInt("maxThreshold", 65).commit();
        SettingsActivity activity = unlocked();
        ViewGroup range = activity.findViewById(R.id.llNoiseRange);
        // The state saved from the bar on screen is restored into a new bar built in code, which
        // then holds the same thumbs, 45 and 65.
        Parcelable state = ((RangeSeekBar) range.getChildAt(0)).onSaveInstanceState();
        RangeSeekBar restored = new RangeSeekBar(activity);
        restored.onRestoreInstanceState(state);
        assertEquals(Arrays.asList(45, 65), Arrays.asList(restored.getSelectedMinValue(), restored.getSelectedMaxValue()));
    }
}
