package app.noise.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Steps through frames laid out row by row in one sheet bitmap and keeps frameRect on the current
 * frame.
 */
public class SpriteAnimator {

    // This is the 'image' with all the frames arranged into rows and columns.
    public final Bitmap sheet;

    // Number of columns in the sheet and total number of frames.
    public final int columns;
    public final int frameCount;

    // This will determine how fast the animation goes.
    public final int frameDelayMs;

    // This is how wide and high each frame of the animation is.
    public final int frameWidth;
    public final int frameHeight;

    // When we call advance() we keep track of when this was. Think 'cache'.
    public long lastFrameTime;

    // Our position in the list of frames. This also tells us what row to draw.
    public int frameIndex;

    // This is used to cut out a frame to draw from the sheet. Reused for optimization.
    public final Rect frameRect;

    // Let the object drawing this animation know we have updated the frame index.
    public boolean frameChanged = false;

    /**
     * frameRect gets its real position on the first advance() call.
     */
    public SpriteAnimator(Bitmap sheet, int frameWidth, int frameHeight, int xOffset, int yOffset, int fps, int frameCount, int columns) {
        this.sheet = sheet;

        lastFrameTime = 0;
        frameIndex = 0;

        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        frameRect = new Rect(xOffset, yOffset, frameWidth - xOffset, frameHeight - yOffset);

        // Integer division: fps 30 gives 33 ms and fps above 1000 gives 0; fps 0 throws
        // ArithmeticException.
        this.frameDelayMs = 1000 / fps;

        this.frameCount = frameCount;
        this.columns = columns;
    }

    /**
     * gameTime must be in milliseconds, on the same clock as earlier calls.
     */
    public void advance(long gameTime) {

        // How long should we wait until incrementing the frame... Is it time yet?
        if (gameTime > lastFrameTime + frameDelayMs) {

            // Signal that the frame has shifted so we know to reblit the canvas.
            frameChanged = true;

            // Set to the call time, not lastFrameTime + delay, so a late call does not trigger
            // catch-up frames.
            lastFrameTime = gameTime;

            // Update the frame index.
            frameIndex++;

            // Don't let this number exceed the frame count and revert to 0.
            if (frameIndex >= frameCount) {
                frameIndex = 0;

                // We looped back so it has not changed if we are a looping animation.
                frameChanged = false;
            }
        }

        // This section determines the frame in the spritesheet that we want to draw.
        // We get the spritesheet's column with modulus and then multiply that by width
        // to get the left coordinate of the frame.
        // We get the row of the spritesheet with the division result and then multiple by height
        // to get the top coordinate of the frame.
        frameRect.left = (frameIndex % columns) * frameWidth;

        // With 4 columns, frame 5 and 64 px frames: left = (5 % 4) * 64 = 64, top = (5 / 4) *
        // frameHeight = frameHeight.
        frameRect.right = frameRect.left + frameWidth;

        // columns must not be 0, or the division and modulus throw.
        frameRect.top = (frameIndex / columns) * frameHeight;

        frameRect.bottom = frameRect.top + frameHeight;
    }

}
