/*
 * Keeps the selection as two fractions of the range and converts them to values with toValue and
 * toNormalized and to pixels with toScreenX and toNormalizedX. A touch becomes a fraction, is
 * snapped to a whole value, and moves the thumb picked at ACTION_DOWN; move redraws and notifies
 * only when a fraction changed. setRangeValues resets the selection to the full range, so call it
 * before setSelectedMinValue and setSelectedMaxValue.
 */
package masd.mobi.excar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum. A touch drags
 * the nearer thumb; the thumbs never cross. The app's ranges are whole numbers, so values are
 * whole Integer steps. Only dragging notifies the listener: while dragging when
 * setNotifyWhileDragging(true), else on release.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes are given in dp and multiplied by density into pixels, so a 12 dp radius is 36 px at
     * density 3.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private final float thumbRadius = 12 * density;
    private final float textSize = 12 * density;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * Fractions from 0 to 1 of the span between the absolute bounds; every setter and move keeps
     * min at or below max.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private boolean notifyWhileDragging;
    private boolean showTitle = true;
    /**
     * Set at ACTION_DOWN and kept for the rest of the gesture, so a drag stays on the thumb it
     * started with.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRangeValues((T) Integer.valueOf(0), (T) Integer.valueOf(100));
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    /**
     * Whether the selected values are written above the thumbs.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        requestLayout();
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the max thumb, so to move both thumbs upward set the max first: with 0.0 to
        // 0.2 selected, a min of 0.5 lands at 0.2.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = absoluteMinValue.doubleValue();
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        // Rounded to the nearest whole number: with bounds 0 and 100, 0.257 gives 25.7, reported
        // as 26.
        return (T) Integer.valueOf((int) Math.round(value));
    }

    private double toNormalized(T value) {
        double min = absoluteMinValue.doubleValue();
        double range = absoluteMaxValue.doubleValue() - min;
        // Equal bounds leave no span to divide by, so every value maps to the left end.
        if (range == 0) {
            return 0d;
        }
        // Values outside the bounds are clamped; with bounds 1985 and 2025, 2005 gives 20 / 40 =
        // 0.5.
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / range));
    }

    private float toScreenX(double normalized) {
        float left = getPaddingLeft() + thumbRadius;
        // Inset by the thumb radius at both ends so the thumbs are drawn whole: width 300 px, no
        // padding and radius 12 give a track from 12 to 288, and 0.5 lands at 150.
        return (float) (left + normalized * (getWidth() - getPaddingRight() - thumbRadius - left));
    }

    private double toNormalizedX(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // When the track has no width, as before layout, any touch reads as 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - left) / width));
    }

    /**
     * Whole-number ranges snap to their steps, so the thumb sits on the value it reports.
     */
    private double snap(double normalized) {
        // With bounds 0 and 3, a touch at 0.4 rounds 1.2 down to 1 and returns 0.333.
        return toNormalized(toValue(normalized));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for both thumbs, plus one and a half text heights for the titles when shown; the
        // width is taken from the spec as given.
        int height = (int) (2 * thumbRadius + (showTitle ? textSize * 1.5f : 0)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track sits one radius above the bottom padding, leaving the space above it for the
        // titles.
        float centerY = getHeight() - getPaddingBottom() - thumbRadius;
        float minX = toScreenX(normalizedMin);
        float maxX = toScreenX(normalizedMax);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toScreenX(0), centerY, toScreenX(1), centerY, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawLine(minX, centerY, maxX, centerY, paint);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
        if (showTitle) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float textY = centerY - thumbRadius - textSize / 2;
            canvas.drawText(String.valueOf(getSelectedMinValue()), minX, textY, paint);
            canvas.drawText(String.valueOf(getSelectedMaxValue()), maxX, textY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double normalized = snap(toNormalizedX(event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the one that can move towards the touch.
                double toMin = Math.abs(normalized - normalizedMin);
                double toMax = Math.abs(normalized - normalizedMax);
                // For both thumbs at 0.5 and a touch at 0.3 the distances tie and the touch is
                // left of them, so the min thumb moves.
                draggingMin = toMin < toMax || (toMin == toMax && normalized < normalizedMin);
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                move(normalized);
                break;
            case MotionEvent.ACTION_MOVE:
                move(normalized);
                break;
            case MotionEvent.ACTION_UP:
                move(normalized);
                // Notifies on every release, even when the values did not change; a cancelled
                // gesture falls to default and notifies no one.
                if (!notifyWhileDragging) {
                    notifyListener();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void move(double normalized) {
        double oldMin = normalizedMin;
        double oldMax = normalizedMax;
        if (draggingMin) {
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        if (oldMin != normalizedMin || oldMax != normalizedMax) {
            invalidate();
            if (notifyWhileDragging) {
                notifyListener();
            }
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
