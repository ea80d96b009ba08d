/*
 * Robolectric tests that drive MainActivity through its lifecycle and check it from outside:
 * sample buffers mostly go straight to onAudioSamples, and results are read from the level text,
 * the traffic light's draw calls, the SoundPool shadow, window flags and started intents. Values
 * the activity reads at launch are written to the default or the apprater preferences before the
 * activity is built. The main looper clock is advanced by hand, because posted screen work only
 * runs then. One test instead feeds a tone through ShadowAudioRecord, whose source the @After step
 * clears.
 */
package com.elvovel.noisemoderator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity's default preferences; tests write them with commit, not apply, so the values
     * are stored before the activity that reads them is built.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * The source provider is static in ShadowAudioRecord, so without clearing it the tone of one
     * test would feed the capture of later ones.
     */
    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    private static void tick() {
        // Advances the main looper clock by 100 ms so that posted work due within that span runs,
        // including the screen updates the tests wait for after feeding samples.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Feeds buffers of one steady amplitude until the smoothed level settles, then lets the screen update. */
    private static void hear(MainActivity activity, int amplitude) {
        // The same 441-sample array of one value is fed 200 times, so the reading depends only on
        // the amplitude: 100 gives 37.9dB and 1000 gives 57.9dB below, 20 dB per tenfold step.
        short[] samples = new short[441];
        Arrays.fill(samples, (short) amplitude);
        for (int n = 0; n < 200; n++) {
            activity.onAudioSamples(samples);
        }
        tick();
    }

    private static String reading(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvSoundInfo)).getText().toString();
    }

    /** The face sheets that the traffic light draws lit. */
    private static List<String> litFaces(TrafficLightView view) {
        List<String> lit = new ArrayList<>();
        // Draws the view onto a Canvas that records, by object identity, which face sheet each
        // drawBitmap(Bitmap, Rect, Rect, Paint) call paints; faces drawn through another overload
        // would not be seen, and the tests take an empty list to mean all faces grey.
        view.onDraw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                if (bitmap == view.angryAnimation.sheet) lit.add("angry");
                if (bitmap == view.seriousAnimation.sheet) lit.add("serious");
                if (bitmap == view.happyAnimation.sheet) lit.add("happy");
            }
        });
        return lit;
    }

    @Test
    public void startShowsReadingFacesAndMicrophoneInfoAndAsksForTheMicrophone() {
        // Created and started but not resumed; the permission request has already been made by
        // this point.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        tick();
        // With no samples yet the reading shows 20dB.
        assertEquals("20dB", reading(activity));
        assertNotNull(activity.getSupportActionBar());
        assertTrue(litFaces(activity.trafficLightView).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayoutAudioInfo).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The tests below answer the request with this same code, 200.
        assertEquals(200, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        assertNull(activity.microphoneInput);
    }

    @Test
    public void permissionAnswerCreatesTheCaptureOnlyWhenGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View info = activity.findViewById(R.id.LinearLayoutAudioInfo);
        // An empty result array, as for a cancelled request, and a denial both leave the
        // microphone info shown and create no capture.
        activity.onRequestPermissionsResult(200, activity.permissions, new int[0]);
        activity.onRequestPermissionsResult(200, activity.permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, info.getVisibility());
        assertNull(activity.microphoneInput);
        // Only a granted answer hides the info panel and creates the capture.
        activity.onRequestPermissionsResult(200, activity.permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, info.getVisibility());
        assertNotNull(activity.microphoneInput);
    }

    @Test
    public void captureShowsTheLevelOfTheMicrophoneAndEndsOnStop() throws Exception {
        // Fills every read with 1000 and reports the whole request as read; the 1 ms sleep keeps
        // the capture thread from spinning at full speed.
        ShadowAudioRecord.AudioRecordSource tone = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (short) 1000);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        };
        ShadowAudioRecord.setSourceProvider(record -> tone);
        // Granted before setup, so the capture starts during the lifecycle without a permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The capture runs on a real thread, so the test polls up to 200 rounds of a 20 ms real
        // sleep plus a 100 ms looper tick, stopping as soon as the reading shows the 57.9dB that
        // amplitude 1000 gives.
        for (int n = 0; n < 200 && !"57.9dB".equals(reading(activity)); n++) {
            Thread.sleep(20);
            tick();
        }
        assertEquals("57.9dB", reading(activity));

        // Taken before stopping; the assertions below require that pause and stop have ended this
        // thread and cleared running by the time they return.
        Thread capture = activity.microphoneInput.thread;
        controller.pause().stop();
        assertFalse(capture.isAlive());
        assertFalse(activity.microphoneInput.running);
    }

    @Test
    public void silenceShowsTheFloor() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single all-zero buffer is enough here; silence reads 23.9dB, above the 20dB shown
        // before any samples arrive.
        activity.onAudioSamples(new short[441]);
        tick();
        assertEquals("23.9dB", reading(activity));
    }

    @Test
    public void trafficLightFollowsTheSavedThresholdsAndGreysWhilePaused() {
        // With thresholds 40 and 60, 37.9dB is below 40, so happy is lit, and 57.9dB lies between
        // them, so serious is lit.
        preferences.edit().putInt("minThreshold", 40).putInt("maxThreshold", 60).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TrafficLightView light = activity.trafficLightView;
        hear(activity, 100);
        assertEquals("37.9dB", reading(activity));
        assertEquals(Arrays.asList("happy"), litFaces(light));
        hear(activity, 1000);
        assertEquals(Arrays.asList("serious"), litFaces(light));
        // Lowering maxThreshold to 57 puts the held 57.9dB above it, and the light turns angry
        // with no new samples and no tick, so the change reaches the view while the activity runs.
        preferences.edit().putInt("maxThreshold", 57).commit();
        assertEquals(Arrays.asList("angry"), litFaces(light));
        // While paused, every face is drawn grey.
        controller.pause();
        assertTrue(litFaces(light).isEmpty());
    }

    @Test
    public void alarmLoopsAtMaxThresholdAndStopsBelowIt() {
        // No thresholds are saved in this test, so the activity's defaults apply.
        preferences.edit().putBoolean("alarm", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        hear(activity, 1000);
        // 57.9dB does not start the alarm.
        assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.alarm_buzzer));
        // Ten times the amplitude is 20 dB louder by the step seen between 100 and 1000, and it
        // starts exactly one playback.
        hear(activity, 10000);
        tick();
        assertEquals(1, shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.alarm_buzzer).size());
        assertTrue(activity.alarmPlaying);
        // Stopping and restarting while the level stays loud plays the buzzer a second time, so
        // the alarm is started again on the way back.
        controller.pause().stop();
        tick();
        controller.restart().resume();
        tick();
        assertEquals(2, shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.alarm_buzzer).size());
        // Back at 57.9dB, the alarm is marked off.
        hear(activity, 1000);
        assertFalse(activity.alarmPlaying);
        controller.pause().stop().destroy();
        // After destroy, no update runnable may remain queued on the handler.
        assertFalse(activity.handler.hasCallbacks(activity.updateRunnable));
    }

    @Test
    public void screenPreferenceKeepsTheScreenOn() {
        preferences.edit().putBoolean("screen", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the screen preference set, the window carries FLAG_KEEP_SCREEN_ON right after
        // setup.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void optionsMenuOpensSettingsAboutAndLegal() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main looper work first, so the toolbar menu is in place before its items
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Parallel arrays: each menu item must start the screen at the same index.
        int[] items = {R.id.action_settings, R.id.action_about, R.id.action_legal};
        Class<?>[] screens = {SettingsActivity.class, AboutUs.class, Legal.class};
        for (int n = 0; n < items.length; n++) {
            assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(items[n]));
            assertTrue(shadowOf(activity).clickMenuItem(items[n]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[n].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aboutClosesOnATapAndStaysAfterADrag() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // A down at (10, 10) and an up 50 px to the right counts as a drag and leaves the screen
        // open; the second pair moves only half a pixel, counts as a tap and finishes it.
        about.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        about.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 60, 10, 0));
        assertFalse(about.isFinishing());
        about.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        about.onTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 10.5f, 10.5f, 0));
        assertTrue(about.isFinishing());
    }

    @Test
    public void legalClosesOnAClickOnItsText() {
        Legal legal = Robolectric.buildActivity(Legal.class).setup().get();
        legal.findViewById(R.id.layoutScrollView).performClick();
        assertTrue(legal.isFinishing());
    }

    private Dialog launchWithRateHistory(long launches, long daysSinceFirst) {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Seeds the rating history and then launches once more, the launch these tests call the
        // fifth when launches is 4; daysSinceFirst is a long, so the product is computed in long
        // arithmetic, and 4 days gives 345,600,000 ms.
        rater.edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysSinceFirst * 24 * 60 * 60 * 1000).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The last dialog shown so far in this test, or null if none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    private static View rateButton(Dialog dialog, int index) {
        // Buttons are taken by position among the children of the dialog's first content view
        // group; index 0 is not one the tests press.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void rateDialogShowsFromTheFifthLaunchThreeDaysAfterTheFirst() {
        // The null cases must come first, because once a dialog has been shown getLatestDialog
        // keeps returning it; two days is too soon, and a count of 3 is too few even after four
        // days.
        assertNull(launchWithRateHistory(4, 2));
        assertNull(launchWithRateHistory(3, 4));
        Dialog dialog = launchWithRateHistory(4, 4);
        assertTrue(dialog.isShowing());

        // Button 1 dismisses the dialog and opens the store page for the app's package.
        rateButton(dialog, 1).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.elvovel.noisemoderator", market.getDataString());

        // Each case launches again with the same history, since the dialog above was dismissed;
        // button 2 dismisses it.
        dialog = launchWithRateHistory(4, 4);
        rateButton(dialog, 2).performClick();
        assertFalse(dialog.isShowing());

        dialog = launchWithRateHistory(4, 4);
        // Button 3 dismisses it and saves dontshowagain.
        rateButton(dialog, 3).performClick();
        assertFalse(dialog.isShowing());
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        assertTrue(rater.getBoolean("dontshowagain", false));
        // After that choice a further launch leaves launch_count unchanged, so counting stops.
        long launches = rater.getLong("launch_count", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(launches, rater.getLong("launch_count", 0));
    }
}
