/*
 * Horizontal slider with two thumbs that pick a sub-range of 20 to 100. Thumb positions are
 * fractions with 0 ≤ normalizedMin ≤ normalizedMax ≤ 1. Touch handling turns a finger's x into a
 * fraction via xToNormalized, and the setters clamp it. onDraw maps fractions back to pixels with
 * normalizedToX, and getSelectedMin/MaxValue scale them into the absolute range. The bar shows
 * green, orange and red bands split at the thumbs. On release, or while dragging if
 * notifyWhileDragging is set, the values go to the listener. That listener must be a
 * ThresholdChangeListener, because it is cast to one.
 */
package app.noise.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.elvovel.noisemoderator.R;

public class RangeSeekBar extends AppCompatImageView {
    /**
     * min and max values of the range
     */
    public int minValue = 20;
    /**
     * minValue and maxValue are overwritten on each call to getSelectedMinValue and
     * getSelectedMaxValue.
     */
    public int maxValue = 100;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Field initializers run after the super constructor, so getResources() works here; the
     * bitmaps and every size derived from them are fixed at construction.
     */
    public final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
    public final Bitmap thumbPressed = BitmapFactory
            .decodeResource(getResources(), R.drawable.seek_thumb_pressed);
    public final RectF thumbRect = new RectF();
    public final float thumbWidth = thumbNormal.getWidth();
    public final float halfThumbWidth = thumbWidth * 0.5f;
    public final float halfThumbHeight = thumbNormal.getHeight() * 0.5f;
    /**
     * The track is 30% of half the thumb height, e.g. a 40 px thumb gives 20 * 0.3 = 6 px.
     */
    public final float trackHeight = halfThumbHeight * 0.3f;
    /**
     * Padding equal to half a thumb lets a thumb centered at fraction 0 or 1 fit exactly inside
     * the view.
     */
    public final float thumbPadding = thumbWidth * 0.5f;
    /**
     * Kept ordered and within [0, 1] by setNormalizedMinValue and setNormalizedMaxValue.
     */
    public double normalizedMin = 0;
    public double normalizedMax = 1;
    /**
     * The thumb being dragged, or null; set on ACTION_DOWN and cleared on ACTION_UP.
     */
    public Thumb pressedThumb = null;
    public boolean notifyWhileDragging = false;
    /**
     * Id of the pointer whose x moves the thumb; replaced on ACTION_DOWN and ACTION_POINTER_DOWN,
     * and handed over on ACTION_POINTER_UP.
     */
    public int activePointerId = 255;

    public RangeSeekBar.OnRangeSeekBarChangeListener listener;

    /**
     * default min value the user can set (0% of the bar)
     */
    public double absoluteMin = 20;

    /**
     * default max value the user can set (100% of the bar)
     */
    public double absoluteMax = 100;
    /**
     * Reference x for the active pointer, compared with touchSlop before a move counts as a drag.
     */
    public float lastTouchX;
    public int touchSlop;
    public boolean isDragging;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled bar consumes no touches, so they pass on to the parent.
        if (!isEnabled())
            return false;
        int pointerIndex;

        final int action = ev.getAction();
        // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                pointerIndex = ev.findPointerIndex(activePointerId);
                lastTouchX = ev.getX(pointerIndex);
                // A thumb is hit when the touch lies within half a thumb width of its center.
                boolean nearMin = isWithinThumb(lastTouchX, normalizedMin);
                boolean nearMax = isWithinThumb(lastTouchX, normalizedMax);
                if (nearMin && nearMax) {
                    // Both thumbs are under the touch: pick by the touched half of the bar
                    if (lastTouchX / getWidth() > 0.5f) {
                        pressedThumb = Thumb.MIN;
                    } else {
                        pressedThumb = Thumb.MAX;
                    }
                } else if (nearMin) {
                    pressedThumb = Thumb.MIN;
                } else if (nearMax) {
                    pressedThumb = Thumb.MAX;
                } else {
                    pressedThumb = null;
                }

                // A touch away from both thumbs goes to the image view's default handling and
                // starts no drag.
                if (pressedThumb == null) {
                    return super.onTouchEvent(ev);
                }

                // A thumb hit starts dragging at once and jumps the thumb to the touch point.
                setPressed(true);
                invalidate();
                isDragging = true;
                trackTouchEvent(ev);
                // Stops an enclosing scroll container from taking over the gesture while a thumb
                // moves.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves without a grabbed thumb are consumed and ignored.
                if (pressedThumb == null) {
                    return true;
                }

                if (isDragging) {
                    trackTouchEvent(ev);
                } else {
                    // Scroll to follow the motion event
                    pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);

                    // Only a move farther than touchSlop from lastTouchX becomes a drag.
                    if (Math.abs(x - lastTouchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        isDragging = true;
                        trackTouchEvent(ev);
                        if (getParent() != null)
                            getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Live label updates happen only when notifyWhileDragging is set; otherwise the
                // listener hears only on release.
                if (notifyWhileDragging && listener != null) {
                    ((ThresholdChangeListener) listener).updateRangeLabels(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    trackTouchEvent(ev);
                    isDragging = false;
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    isDragging = true;
                    trackTouchEvent(ev);
                    isDragging = false;
                }

                // Clearing pressedThumb makes the next draw use the normal bitmap for both thumbs;
                // the listener is then always told the final values.
                pressedThumb = null;
                invalidate();
                if (listener != null) {
                    ((ThresholdChangeListener) listener).updateRangeLabels(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
            // Cancel keeps the last tracked positions and does not notify the listener.
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    setPressed(false);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The pointer at the last index becomes active, and its x becomes the new
                // reference.
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Index of the lifted pointer, decoded from the action's pointer-index bits.
                pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (ev.getPointerId(pointerIndex) == activePointerId) {
                    // When the active finger lifts, the other of the first two pointers takes
                    // over.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = ev.getX(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                invalidate();
                break;
        }
        return true;
    }

    public RangeSeekBar(Context context) {
        super(context, null, 0);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Touch slop is the system's scaled distance a finger may move before a touch counts as a
        // drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public final void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // The bitmap is centered on screenCoord horizontally and on the view's middle vertically.
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, screenCoord - halfThumbWidth, getHeight() * 0.5f - halfThumbHeight, paint);
    }

    public final boolean isWithinThumb(float screenCoord, double value) {

        float pixelCoord = normalizedToX(value);
        return Math.abs(screenCoord - pixelCoord) <= halfThumbWidth;
    }

    public final float normalizedToX(final double normalized) {
        // Maps 0 to thumbPadding and 1 to width − thumbPadding, e.g. width 200 with padding 10
        // maps 0.5 to 0.5 * 180 + 10 = 100.
        return (float) (normalized * (getWidth() - thumbPadding * 2) + thumbPadding);
    }

    public final double xToNormalized(final float x) {
        final int width = getWidth();
        // A view no wider than the two paddings has no usable track, so it returns 0 and avoids a
        // zero or negative divisor.
        if (width <= thumbPadding * 2)
            return 0d;
        // Inverse of normalizedToX, clamped: with width 200 and padding 10, x = 100 gives 90 / 180
        // = 0.5 and x = 5 gives 0.
        return Math.min(1d, Math.max(0d, (x - thumbPadding) / (width - thumbPadding * 2)));
    }

    public final void trackTouchEvent(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);

        // Only the grabbed thumb moves; with pressedThumb null neither setter runs.
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(xToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(xToNormalized(x));
        }
    }

    public final double valueToNormalized(int value) {
        if (0.0 == absoluteMax - absoluteMin) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // With the default 20..100 range, 60 gives 40 / 80 = 0.5; this is not clamped (120 gives
        // 1.25), so the setters must bound it.
        return (value - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A full-width gray track is drawn first, with the later bands painted over it in the same
        // reused rect.
        thumbRect.set(thumbPadding, (getHeight() - trackHeight) * 0.5f, getWidth() - thumbPadding, (getHeight() + trackHeight) * 0.5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);  // Gray
        paint.setAntiAlias(true);
        canvas.drawRect(thumbRect, paint);
        // Draw min to normalized Max Green background
        thumbRect.left = thumbPadding;
        thumbRect.right = normalizedToX(normalizedMax);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);  // Green
        paint.setAntiAlias(true);
        canvas.drawRect(thumbRect, paint);
        // Draw normalized Min to normalized Max Orange background
        thumbRect.left = normalizedToX(normalizedMin);
        thumbRect.right = normalizedToX(normalizedMax);
        paint.setColor(Color.parseColor("#FFA500"));  // Orange
        canvas.drawRect(thumbRect, paint);
        // Draw normalized Max to Max Red background
        thumbRect.left = normalizedToX(normalizedMax);
        thumbRect.right = getWidth() - thumbPadding;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED); // Red
        paint.setAntiAlias(true);
        canvas.drawRect(thumbRect, paint);
        // Thumbs are drawn last so they sit above the bands; the grabbed one uses the pressed
        // bitmap.
        drawThumb(normalizedToX(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(normalizedToX(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to 200 px of width when the parent sets no width limit.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Height is the thumb's height, shrunk to fit the parent's limit but never grown.
        int height = thumbNormal.getHeight();
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle made by onSaveInstanceState; only the two fractions come back, not
        // the absolute range.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    public int getSelectedMaxValue() {
        // Scales and truncates, e.g. normalizedMax 0.55 gives (80 * 0.55 + 20) = 64 after the int
        // cast.
        maxValue = (int) ((absoluteMax - absoluteMin) * normalizedMax + absoluteMin);
        return maxValue;
    }

    public int getSelectedMinValue() {
        minValue = (int) ((absoluteMax - absoluteMin) * normalizedMin + absoluteMin);
        return minValue;
    }

    public void setNormalizedMaxValue(double value) {
        // The max never falls below the min, e.g. with normalizedMin 0.4 a request of 0.3 gives
        // 0.4, and the result is clamped to [0, 1].
        normalizedMax = Math.max(0, Math.min(1, Math.max(value, normalizedMin)));
        invalidate();
    }

    public void setNormalizedMinValue(double value) {
        // The min never exceeds the max, then is clamped to [0, 1].
        normalizedMin = Math.max(0, Math.min(1, Math.min(value, normalizedMax)));
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(
            RangeSeekBar.OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedMaxValue(int value) {
        // A zero-width absolute range puts the max thumb at the right end.
        if (0.0 == absoluteMax - absoluteMin) {
            setNormalizedMaxValue(1);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    public void setSelectedMinValue(int value) {
        // A zero-width absolute range puts the min thumb at the left end.
        if (0.0 == absoluteMax - absoluteMin) {
            setNormalizedMinValue(0);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    /**
     * Declares no methods; the bar reaches its callback by casting the listener to
     * ThresholdChangeListener.
     */
    public interface OnRangeSeekBarChangeListener {
    }

    public enum Thumb {
        MIN, MAX
    }
}
