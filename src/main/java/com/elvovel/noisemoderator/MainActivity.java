/*
 * Measures sound from the microphone and shows it as a decibel reading, on a TrafficLightView, and
 * as a looping alarm once the level reaches a threshold. onAudioSamples turns each PCM-16 buffer
 * into a text level in noiseLevelText, and updateRunnable reads that field every 100 ms on the
 * handler, so the field is the only link between the two. The capture thread starts in onResume
 * and is joined in onStop, and a MicrophoneInput is created only when RECORD_AUDIO is granted.
 * onCreate also counts launches to offer a rating dialog.
 */
package com.elvovel.noisemoderator;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.noise.ui.AppConfig;
import app.noise.ui.AudioSamplesListener;
import app.noise.ui.DismissListener;
import app.noise.ui.DontShowAgainListener;
import app.noise.ui.MarketLinkListener;
import app.noise.ui.MicrophoneInput;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity implements AudioSamplesListener
{
    /* ---------- DECLARATION OF VARIABLES ---------- */

    public final
        String permissions[] =
                {
                        Manifest.permission.RECORD_AUDIO
                };

    /**
     * alarmStreamId stays 0 until soundPool.play succeeds, and 0 means there is no stream to stop;
     * collisionCount counts onAudioSamples calls skipped because another call was still computing.
     */
    public int
        alarmSoundId, alarmStreamId, collisionCount;

    public SharedPreferences preferences;

    public TextView soundInfoView;

    public LinearLayout
        audioInfoLayout;

    /**
     * Latest level as text, such as "37.9", written by onAudioSamples and parsed back to a float
     * by updateRunnable.
     */
    public
        String
            noiseLevelText;

    public SoundPool
        soundPool;

    public MicrophoneInput
        microphoneInput;

    public TrafficLightView
        trafficLightView;

    /**
     * Set while onAudioSamples computes; volatile so a call from another thread sees it and is
     * counted as a collision instead.
     */
    public volatile boolean
        updating;

    /**
     * Exponentially smoothed RMS amplitude: each buffer adds 10 percent and the old value keeps 90
     * percent; it starts at 0.
     */
    public double
        smoothedMeanSquare;

    /**
     * 2500 / 10^4.5 is about 0.0791, which shifts every reading by 20·log10(0.0791), about -22.0
     * dB.
     */
    public final
        double calibrationScale = 2500.0 / Math.pow(10, 4.5);

    /**
     * Built along with the activity on the main thread, so updateRunnable runs on the main Looper,
     * where view updates are allowed.
     */
    public final Handler
        handler = new Handler();

    /**
     * alarmPlaying keeps updateRunnable from starting another looping stream on each tick while
     * the level stays high.
     */
    public boolean
        windowFocused,
        alarmPlaying = false;

    /* -------------------------------------------- */

    public final Runnable updateRunnable = new Runnable()
    {
        // Runs from the post in onCreate until onDestroy removes it, and reschedules itself at the
        // end whether or not the body threw.
        @Override
        public void run()
        {
            String text = MainActivity.this.noiseLevelText + "dB";
            MainActivity.this.soundInfoView.setText(text);

            try
            {
                // A NumberFormatException or any other exception here is only logged, so one bad
                // value does not stop the updates.
                float noiseLevel = Float.parseFloat(MainActivity.this.noiseLevelText);
                MainActivity.this.trafficLightView.setNoiseLevel(noiseLevel);
                MainActivity.this.trafficLightView.invalidate();

                if(preferences.getBoolean("alarm", false))
                {
                    int maxThreshold = preferences.getInt("maxThreshold",70);
                    // With the default threshold 70, a level of 70.0 starts the alarm and 69.9
                    // stops it.
                    if(noiseLevel >= maxThreshold)  //play alarm if it reaches maxThreshold dB
                    {
                        if(!alarmPlaying)
                        {
                            alarmPlaying = true;
                            // Loop -1 repeats the sound until stop is called; play returns 0 on
                            // failure, for example while the sample is still loading.
                            alarmStreamId = soundPool.play(alarmSoundId, 1f, 1f, 1, -1, 1f);
                        }

                    }
                    else
                    {
                        //stop alarm
                        alarmPlaying = false;

                        if(alarmStreamId != 0)
                        {
                            soundPool.stop(alarmStreamId);
                        }
                    }
                }
            }
            catch (Exception ie)
            {
                Log.e("MainActivity", "InterruptedException", ie);
            }

            //Post the next update in 100 ms.
            MainActivity.this.handler.postDelayed(this, 100);
        }
    };

/* ---------------------------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // updateRunnable, posted at the end, first runs after onCreate returns, when the views,
        // preferences and sound pool set up here are all assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(myToolbar);

        trafficLightView = findViewById(R.id.trafficLightsView);
        soundInfoView = findViewById(R.id.tvSoundInfo);

        audioInfoLayout = findViewById(R.id.LinearLayoutAudioInfo);

        // Ask for the microphone permission; older devices get the result posted directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The request is made on every onCreate, even when the permission is already granted;
            // onRequestPermissionsResult matches code 200.
            validateRequestPermissionsRequestCode(200);
            requestPermissions(permissions, 200);
        }
        else
        {
            ActivityCompat.requestPermissions(this, permissions, 200);
        }

        /**
         * Editing this value can be done to name the package of the app. Replace it with the
         * package's name of the app, which can be found in the AndroidManifest file.
         * By default, the name of the package of your project is taken, which may not always be right.
         */
        AppConfig.packageName = getPackageName();

        SharedPreferences prefs = getSharedPreferences
                ("apprater", MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false))
        {
            // The counts go into the "apprater" file through this one editor, which
            // DontShowAgainListener also receives; the apply at the end saves them.
            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get first launch date
            // (if it hasn't been already stored in the SharedPreferences object, we'll just use the current time)
            long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

            if (date_firstLaunch == 0)
            {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch );
            }

            // Show the rate dialog if 5 launches and 3 days have passed
            if (launch_count >= 5)
            {
                // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int. Example: five
                // launches within two days show nothing, and each launch after day three shows the
                // dialog until dontshowagain is true.
                if (System.currentTimeMillis() >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000))
                {
                    Dialog dialog = new Dialog(MainActivity.this);
                    dialog.setTitle(getString(R.string.rate_title));

                    LinearLayout ll = new LinearLayout(this);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    TextView tv = new TextView(this);
                    tv.setText(getString(R.string.rate_desc));
                    tv.setWidth(240);
                    tv.setPadding(4, 0, 4, 10);
                    ll.addView(tv);

                    Resources resources = getResources();

                    Button rateNowButton = new Button(this);
                    rateNowButton.setText(getString(R.string.rate_now));
                    rateNowButton.setBackgroundColor(resources.getColor(R.color.green3));
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.setMargins(30, 0, 30, 10);
                    p.gravity = Gravity.CENTER;
                    rateNowButton.setLayoutParams(p);
                    rateNowButton.setOnClickListener(new MarketLinkListener(this, dialog));
                    ll.addView(rateNowButton);

                    Button remindLaterButton = new Button(this);
                    remindLaterButton.setText(getString(R.string.rate_later));
                    remindLaterButton.setBackgroundColor(resources.getColor(R.color.orange1));
                    remindLaterButton.setLayoutParams(p);
                    remindLaterButton.setOnClickListener(new DismissListener(dialog));
                    ll.addView(remindLaterButton);

                    Button noThanksButton = new Button(this);
                    noThanksButton.setText(getString(R.string.rate_no));
                    noThanksButton.setBackgroundColor(resources.getColor(R.color.red));
                    noThanksButton.setLayoutParams(p);
                    noThanksButton.setOnClickListener(new DontShowAgainListener(editor, dialog));
                    ll.addView(noThanksButton);

                    dialog.setContentView(ll);
                    dialog.show();
                }
            }

            // Runs whether or not the dialog was shown, so every creation saves the incremented
            // count.
            editor.apply();
        }

        // Set default values
        windowFocused = false;
        // Lets the first ticks parse a number and show "20dB" before any buffer has been measured.
        noiseLevelText = "20";

        //create MicrophoneInput object here if the microphone permission is already granted
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            // Otherwise the field stays null, and onResume and onStop skip it until
            // onRequestPermissionsResult creates one.
            microphoneInput = new MicrophoneInput(this);
        }
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // load is asynchronous, so a play call made before loading ends may return 0 and the alarm
        // does not sound.
        alarmSoundId = soundPool.load(this, R.raw.alarm_buzzer, 0);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read only here, so a changed "screen" setting takes effect on the next onCreate.
        if(preferences.getBoolean("screen", false))
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        handler.post(updateRunnable);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        trafficLightView.enabled = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Start the capture thread if it is not running yet
        if(microphoneInput != null && !microphoneInput.running)
        {
            // running is set before start, so another onResume without an onStop in between leaves
            // the existing thread alone.
            microphoneInput.running = true;
            microphoneInput.thread = new Thread(microphoneInput);
            microphoneInput.thread.start();
        }
        trafficLightView.enabled = true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStop stopped the alarm stream, so the next tick may start it again
        alarmPlaying = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stop the capture thread and wait for it to end
        if(microphoneInput != null)
        {
            try
            {
                // Clears running first; join then blocks the main thread until the capture
                // thread's run returns.
                if(microphoneInput.running)
                {
                    microphoneInput.running = false;
                    microphoneInput.thread.join();
                }
            }
            catch (InterruptedException e)
            {
                Log.v("MicrophoneInput", "InterruptedException.", e);
            }
        }

        // updateRunnable keeps ticking while the activity is stopped, and onStart clears
        // alarmPlaying so the alarm can start again.
        if(alarmStreamId != 0)
        {
            soundPool.stop(alarmStreamId);
        }
    }

    public void launchAboutUsActivity(View view)
    {
        // Launch AboutUs Activity
        Intent i = new Intent(this, AboutUs.class);
        startActivity(i);
    }

    public void launchLegalActivity(View view)
    {
        // Launch Legal Activity
        Intent i = new Intent(this, Legal.class);
        startActivity(i);
    }

    public void launchSettingsActivity(View view)
    {
        // Launch Settings Activity
        Intent i = new Intent(this, SettingsActivity.class);
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case (1):
            {
                Log.i("PREFERENCES", "RESULT 1");
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Removed before release so a queued updateRunnable cannot call play or stop on a released
        // SoundPool.
        handler.removeCallbacks(updateRunnable);
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are independent, and true is returned for every item, including ids that
        // match none of them.
        final int id = item.getItemId();

        if ( id == R.id.action_settings)
        {
            launchSettingsActivity(null);
        }

        if ( id == R.id.action_about)
        {
            launchAboutUsActivity(null);
        }

        if ( id == R.id.action_legal)
        {
            launchLegalActivity(null);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200)
        {
            // An empty grantResults, delivered when the request is cancelled, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // A grant assigns a new MicrophoneInput, replacing one made in onCreate; onResume
            // starts its thread when running is false.
            if (granted)
            {
                // Hide layout
                audioInfoLayout.setVisibility(View.GONE);

                // Initialize microphoneInput object
                microphoneInput = new MicrophoneInput(this);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (!windowFocused)
            windowFocused = true;
    }

   /**
    * Computes the calibrated sound level from a buffer of PCM-16 samples.
    * @param samples short array of PCM-16 samples
    */
    @Override
    public void onAudioSamples(short[] samples)
    {
        // A call arriving while another is still computing skips its buffer and counts a
        // collision.
        if (!updating)
        {
            updating = true;
            // sample * sample is an int of at most 32768² = 1,073,741,824, so it fits before being
            // added to the double sum.
            double sumMeanSquare = 0f;
            for (short sample : samples)
                sumMeanSquare += sample * sample;
            sumMeanSquare /= samples.length;

            // Example: starting from 0, a buffer of samples all ±1000 has RMS 1000 and gives 0.9·0
            // + 0.1·1000 = 100.
            smoothedMeanSquare = 0.9 * smoothedMeanSquare + (1 - 0.9) * Math.sqrt(sumMeanSquare);

            // Quiet input and the 0 start are raised to 20, which reads as 23.9.
            if (smoothedMeanSquare < 1)
                smoothedMeanSquare = 20d;

            double db = (smoothedMeanSquare > 0) ? (20d * Math.log10(calibrationScale * smoothedMeanSquare)) : 0;
            // Instantiating the DecimalFormat class
            DecimalFormat df = new DecimalFormat("##");
            // Keep only the whole part; the tenths digit is appended separately
            df.setRoundingMode(RoundingMode.DOWN);
            // For 100 the log step gives about 17.96, and this offset makes 37.96; at the floor of
            // 1 it gives about -2.04.
            db += 20d; //dB offset
            // Rounding DOWN truncates toward zero: 37.96 gives "37." and -2.04 gives "-2.".
            String formatDbString = df.format(db) + '.';
            // The absolute value keeps the tenths digit positive for negative levels: 379.6 gives
            // 9 and 20.4 gives 0, for "37.9" and "-2.0".
            int decimalDigits = (int) Math.abs(db * 10) % 10;
            noiseLevelText = formatDbString + Integer.toString(decimalDigits);
            updating = false;
        } else
        {
            collisionCount ++;
            Log.v("MainActivity", "Level bar update collision, i.e. update took longer than 20ms. Collision count" + Double.toString(collisionCount));
        }
    }
}
