/*
 * Values are held as doubles between absoluteMin and absoluteMax, and valueToX and xToValue map
 * them to and from pixels across the width less sidePadding on each side. On touch, ACTION_DOWN
 * picks the nearest adjustable thumb, ACTION_MOVE and ACTION_UP move it through xToValue, which
 * snaps to step, and the listener gets the range converted back by toValue. The setters and
 * moveThumb keep selectedMin at or below selectedMax.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.mitario.baseapp.R;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Integer bars
 * move in whole steps; a step given to the constructor snaps the values to that step.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Codes stored in pressedThumb; NO_THUMB means no drag is in progress.
     */
    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    /**
     * Kept for its runtime type, which toValue uses to hand the listener values of the same class.
     */
    private final T absoluteMinValue;
    private final double absoluteMin;
    private final double absoluteMax;
    /**
     * 0 means no snapping; a 1..49 Integer bar built without a step gets step 1.
     */
    private final double step;
    private double selectedMin;
    private double selectedMax;
    private boolean isMinValueAdjustable = true;
    private boolean isMaxValueAdjustable = true;
    /**
     * False by default, so the listener hears only the release.
     */
    private boolean notifyWhileDragging = false;
    private int pressedThumb = NO_THUMB;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    /**
     * At least thumbRadius, so a thumb drawn at either end of the track stays inside the view.
     */
    private final float sidePadding;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        this(absoluteMinValue, null, absoluteMaxValue, context);
    }

    public RangeSeekBar(T absoluteMinValue, T step, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        this.step = step != null ? step.doubleValue() : (absoluteMinValue instanceof Integer ? 1 : 0);
        this.selectedMin = absoluteMin;
        this.selectedMax = absoluteMax;
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by density; at density 2 the radius is 24 px.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        sidePadding = Math.max(thumbRadius, context.getResources().getDimensionPixelSize(R.dimen.padding_left));
        setFocusable(true);
    }

    public void setSelectedMinValue(T value) {
        if (value == null) return;
        selectedMin = clamp(value.doubleValue());
        // Raising the minimum past the maximum drags the maximum along: with 10..20 selected on a
        // 0..30 bar, setting 25 gives 25..25.
        if (selectedMin > selectedMax) selectedMax = selectedMin;
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        if (value == null) return;
        selectedMax = clamp(value.doubleValue());
        if (selectedMax < selectedMin) selectedMin = selectedMax;
        invalidate();
    }

    public void setIsMinValueAdjustable(boolean isMinValueAdjustable) {
        this.isMinValueAdjustable = isMinValueAdjustable;
        invalidate();
    }

    public void setIsMaxValueAdjustable(boolean isMaxValueAdjustable) {
        this.isMaxValueAdjustable = isMaxValueAdjustable;
        invalidate();
    }

    /** When true the listener hears every move of a thumb; otherwise only its release. */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double clamp(double value) {
        return Math.max(absoluteMin, Math.min(absoluteMax, value));
    }

    /**
     * Integer bars round to the nearest whole number, e.g. 3.6 gives 4; Float bars narrow to
     * float; any other type is boxed as a Double.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        Number number;
        if (absoluteMinValue instanceof Integer) {
            number = (int) Math.round(value);
        } else if (absoluteMinValue instanceof Float) {
            number = (float) value;
        } else {
            number = value;
        }
        return (T) number;
    }

    /**
     * With 1..49, width 500 and sidePadding 20 the track is 460 px, so 25 lands at 20 + 24/48 *
     * 460 = 250. A zero range puts both thumbs at the left padding.
     */
    private float valueToX(double value) {
        double range = absoluteMax - absoluteMin;
        float width = getWidth() - 2 * sidePadding;
        return (float) (sidePadding + (range > 0 ? (value - absoluteMin) / range : 0) * width);
    }

    /**
     * Inverse of valueToX: x 250 in the example above gives fraction 230/460 = 0.5, so 1 + 0.5 *
     * 48 = 25.
     */
    private double xToValue(float x) {
        float width = getWidth() - 2 * sidePadding;
        double fraction = width > 0 ? (x - sidePadding) / width : 0;
        double value = clamp(absoluteMin + fraction * (absoluteMax - absoluteMin));
        if (step > 0) {
            // Clamped again because rounding can pass the maximum: on 0..10 with step 4, value 10
            // rounds 2.5 up to 3 steps, which is 12, and is held back to 10.
            value = clamp(absoluteMin + Math.round((value - absoluteMin) / step) * step);
        }
        return value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width limit the bar asks for 20 thumb radii; the height is 3 radii unless the
        // parent fixes it exactly.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec) : (int) (20 * thumbRadius);
        int height = (int) (3 * thumbRadius);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        // The grey full track is drawn first, then the coloured part between the two thumbs over
        // it.
        canvas.drawRect(sidePadding, centerY - lineHeight / 2, getWidth() - sidePadding, centerY + lineHeight / 2, paint);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        drawThumb(canvas, minX, centerY, isMinValueAdjustable, pressedThumb == MIN_THUMB);
        drawThumb(canvas, maxX, centerY, isMaxValueAdjustable, pressedThumb == MAX_THUMB);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean adjustable, boolean pressed) {
        // A thumb that cannot move is drawn grey at half size; the pressed one is drawn darker.
        paint.setColor(!adjustable ? Color.GRAY : pressed ? Color.rgb(0x00, 0x99, 0xCC) : Color.rgb(0x33, 0xB5, 0xE5));
        canvas.drawCircle(x, y, adjustable ? thumbRadius : thumbRadius / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = closestThumb(x);
                if (pressedThumb == NO_THUMB) return false;
                // Keeps a scrolling parent from taking over the drag once a thumb is grabbed.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // The grabbed thumb jumps to the touch point right away, before any move.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == NO_THUMB) return false;
                moveThumb(x);
                if (notifyWhileDragging) notifyListener();
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb == NO_THUMB) return false;
                moveThumb(x);
                // Cleared before invalidate so the released thumb is drawn unpressed.
                pressedThumb = NO_THUMB;
                invalidate();
                notifyListener();
                return true;
            // A cancelled drag keeps the thumb where it was moved to, but the listener is not
            // told.
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NO_THUMB;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The adjustable thumb nearest to x; when both sit on the same spot, the one that can move. */
    private int closestThumb(float x) {
        // Equal distances happen when the thumbs coincide or the touch is exactly between them;
        // then the minimum thumb is taken for a touch left of it, or when the maximum is already
        // at absoluteMax and cannot move up, e.g. both thumbs at 49 on a 1..49 bar.
        float minDistance = Math.abs(x - valueToX(selectedMin));
        float maxDistance = Math.abs(x - valueToX(selectedMax));
        if (isMinValueAdjustable && isMaxValueAdjustable) {
            if (minDistance == maxDistance) {
                return x < valueToX(selectedMin) || selectedMax >= absoluteMax ? MIN_THUMB : MAX_THUMB;
            }
            return minDistance < maxDistance ? MIN_THUMB : MAX_THUMB;
        }
        // With only one adjustable thumb, that thumb is taken wherever the touch lands.
        if (isMinValueAdjustable) return MIN_THUMB;
        if (isMaxValueAdjustable) return MAX_THUMB;
        return NO_THUMB;
    }

    private void moveThumb(float x) {
        double value = xToValue(x);
        if (pressedThumb == MIN_THUMB) {
            // Each thumb is capped at the other's value, so the thumbs never cross.
            selectedMin = Math.min(value, selectedMax);
        } else if (pressedThumb == MAX_THUMB) {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            // Only onTouchEvent calls this method, and the setters do not notify, so
            // isInitiatedByUser is passed as true.
            listener.onRangeSeekBarValuesChanged(this, toValue(selectedMin), toValue(selectedMax), true);
        }
    }

    /** Hears the selected range after the user moves a thumb. */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean isInitiatedByUser);
    }
}
