/*
 * Draws a vertical three-lamp traffic light of smiley faces that lights one face according to a
 * noise level, and a cloud that drifts across the top. The constructor measures the display once
 * and fixes the face rectangles, grey drawables, sprite sheets and cloud position. Each onDraw
 * pass reads the two thresholds from default shared preferences and picks which face to animate,
 * while the other two are drawn grey. Neither setNoiseLevel nor the enabled field requests a
 * redraw, so changes appear at the next draw.
 */
package com.elvovel.noisemoderator;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;

import app.noise.ui.SpriteAnimator;

import java.util.Random;

public class TrafficLightView extends View {

    public Context context;

    /**
     * Compared against the preference thresholds in onDraw, so it is in the same units as those
     * values.
     */
    public float noiseLevel = 0.0f;

    /**
     * Set once in the constructor; it selects the 0.45 or 0.8 width factor for the faces.
     */
    public boolean wideScreen = false;

    public int screenWidth;
    public int screenHeight;
    public int lightWidth;
    public int lightHeight;

    public SpriteAnimator angryAnimation;
    public Drawable angryGreyDrawable;
    public Rect angryBounds;

    public SpriteAnimator seriousAnimation;
    public Drawable seriousGreyDrawable;
    public Rect seriousBounds;

    public SpriteAnimator happyAnimation;
    public Drawable happyGreyDrawable;
    public Rect happyBounds;

    public Bitmap cloudBitmap;
    public Rect cloudBounds;
    public int cloudWidth;
    public int cloudHeight;

    /**
     * While false, onDraw draws all three faces grey whatever the noise level.
     */
    public boolean enabled = false;

    public TrafficLightView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Integer division gives at least 1 only when width is at least height. For example,
        // 1920/1080 gives 1 (wide) and 1080/1920 gives 0.
        int aspectRatio = screenWidth / screenHeight;
        if (aspectRatio >= 1) {
            wideScreen = true;
        }

        // Only this bitmap's size is used, split into 3 columns and 2 rows. The resulting frame
        // size is reused for all three sprite sheets.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.smiley_angry);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int spriteWidth = bitmapWidth / 3;
        int spriteHeight = bitmapHeight / 2;
        float imageFactor = wideScreen ? 0.45f : 0.8f;
        lightWidth = (int) (screenWidth * imageFactor);
        // The face keeps the frame's aspect ratio. For example, with a 1080-pixel-wide portrait
        // screen the width is 864, and 300x250 frames give a height of 720.
        lightHeight = (int) (lightWidth * ((float) spriteHeight / (float) spriteWidth));

        Bitmap sheet = BitmapFactory.decodeResource(getResources(), R.drawable.smiley_angry_smoke);
        angryAnimation = new SpriteAnimator(sheet, spriteWidth, spriteHeight, 0, 0, 20, 6, 3);
        //-- scale to fit
        int left = (screenWidth / 2) - (lightWidth / 2);
        // The top face starts 7% down the screen, horizontally centred.
        int top = (int) (screenHeight * 0.07f);
        int bottom = top + lightHeight;
        int right = left + lightWidth;

        angryBounds = new Rect(left, top, right, bottom);
        angryGreyDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.smiley_angry_grey, null);
        angryGreyDrawable.setBounds(angryBounds);

        sheet = BitmapFactory.decodeResource(getResources(), R.drawable.smiley_serious);
        seriousAnimation = new SpriteAnimator(sheet, spriteWidth, spriteHeight, 0, 0, 20, 6, 3);
        //-- scale to fit
        top = (int) (bottom - lightHeight * 0.1f);
        bottom = top + lightHeight;

        seriousBounds = new Rect(left, top, right, bottom);
        seriousGreyDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.smiley_serious_grey, null);
        seriousGreyDrawable.setBounds(seriousBounds);

        sheet = BitmapFactory.decodeResource(getResources(), R.drawable.smiley_happy_ok);
        happyAnimation = new SpriteAnimator(sheet, spriteWidth, spriteHeight, 0, 0, 20, 6, 3);
        //-- scale to fit
        top = (int) (bottom - lightHeight * 0.1f);
        bottom = top + lightHeight;

        // The happy rectangle is one pixel shorter than the other two.
        happyBounds = new Rect(left, top, right, bottom - 1);
        happyGreyDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.smiley_happy_grey, null);
        happyGreyDrawable.setBounds(happyBounds);

        //-- cloud
        cloudBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cloud);
        float cloudAspect = (float) cloudBitmap.getHeight() / (float) cloudBitmap.getWidth();
        // The cloud is a quarter of the screen wide, keeps its bitmap's aspect ratio, and starts
        // flush with the top-right corner.
        cloudWidth = (int) (screenWidth * 0.25f);
        cloudHeight = (int) (cloudWidth * cloudAspect);
        left = screenWidth - cloudWidth;
        top = 0;
        right = left + cloudWidth;
        bottom = top + cloudHeight;
        cloudBounds = new Rect(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The thresholds are re-read on every draw, so preference changes apply without rebuilding
        // the view. They default to 55 and 70.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minThreshold = prefs.getInt("minThreshold", 55);
        int maxThreshold = prefs.getInt("maxThreshold", 70);

        if (enabled) {
            // A level below minThreshold selects happy. A level from minThreshold up to
            // maxThreshold selects serious. Anything else, including exactly maxThreshold, selects
            // angry.
            if (noiseLevel < minThreshold) {
                angryGreyDrawable.draw(canvas);
                seriousGreyDrawable.draw(canvas);

                long time = System.currentTimeMillis();
                // When frameChanged is false, the current frame is drawn and advances only when
                // the random number hits one value: 1 in 50 here, 1 in 25 for serious and 1 in 15
                // for angry. On a hit, the advanced frame is drawn over the old one.
                int num = new Random().nextInt(50);
                if (happyAnimation.frameChanged) {
                    happyAnimation.advance(time);
                    canvas.drawBitmap(happyAnimation.sheet, happyAnimation.frameRect, happyBounds, null);
                } else {
                    canvas.drawBitmap(happyAnimation.sheet, happyAnimation.frameRect, happyBounds, null);
                    if (num == 23) {
                        happyAnimation.advance(time);
                        canvas.drawBitmap(happyAnimation.sheet, happyAnimation.frameRect, happyBounds, null);
                    }
                }
            } else if (noiseLevel < maxThreshold) {
                angryGreyDrawable.draw(canvas);

                long time = System.currentTimeMillis();
                int num = new Random().nextInt(25);
                if (seriousAnimation.frameChanged) {
                    seriousAnimation.advance(time);
                    canvas.drawBitmap(seriousAnimation.sheet, seriousAnimation.frameRect, seriousBounds, null);
                } else {
                    canvas.drawBitmap(seriousAnimation.sheet, seriousAnimation.frameRect, seriousBounds, null);
                    if (num == 14) {
                        seriousAnimation.advance(time);
                        canvas.drawBitmap(seriousAnimation.sheet, seriousAnimation.frameRect, seriousBounds, null);
                    }
                }

                // The happy lamp is drawn after the serious sprite, so its grey image covers the
                // overlapping strip.
                happyGreyDrawable.draw(canvas);
            } else {
                long time = System.currentTimeMillis();
                int num = new Random().nextInt(15);
                if (angryAnimation.frameChanged) {
                    angryAnimation.advance(time);
                    canvas.drawBitmap(angryAnimation.sheet, angryAnimation.frameRect, angryBounds, null);
                } else {
                    canvas.drawBitmap(angryAnimation.sheet, angryAnimation.frameRect, angryBounds, null);
                    if (num == 10) {
                        angryAnimation.advance(time);
                        canvas.drawBitmap(angryAnimation.sheet, angryAnimation.frameRect, angryBounds, null);
                    }
                }

                // The grey lamps below are drawn after the angry sprite and cover its bottom
                // overlap.
                seriousGreyDrawable.draw(canvas);
                happyGreyDrawable.draw(canvas);
            }
        } else {
            angryGreyDrawable.draw(canvas);
            seriousGreyDrawable.draw(canvas);
            happyGreyDrawable.draw(canvas);
        }

        //-- animate cloud
        if (cloudBounds.left > -cloudWidth) {
            cloudBounds.left -= 1;
            cloudBounds.right -= 1;
        } else {
            cloudBounds.left = screenWidth;
            cloudBounds.right = cloudBounds.left + cloudWidth;
        }

        canvas.drawBitmap(cloudBitmap, null, cloudBounds, null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only stores the value; the view shows it on its next draw.
     */
    public void setNoiseLevel(float noiseLevel) {
        this.noiseLevel = noiseLevel;
    }
}
