/*
 * Displays a drawable through an image matrix that starts fitted and centred and is then changed
 * by touch. Every touch event goes to both a pinch detector and a gesture detector. Pinch and
 * double tap call zoom, which scales the matrix about the gesture's focus and keeps the total
 * factor in scale; a drag moves the matrix only while that factor is above 1. A new drawable, a
 * new size or a zoom back to 1 all rebuild the matrix through fit.
 */
package masd.mobi.excar.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its image fitted and centred, zooms between 1x and 4x with a pinch, toggles
 * 2x with a double tap and pans by dragging while zoomed.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix matrix;
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        // The MATRIX scale type is what makes setImageMatrix take effect; with the other scale
        // types ImageView computes its own matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap at any zoom above 1 goes back to the fitted view; at 1 it zooms to
                // 2 about the tapped point.
                zoom(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // negating them moves the image with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoom(float newScale, float focusX, float focusY) {
        // Clamps to the range 1 to 4; reaching 1 rebuilds the fitted matrix instead of scaling
        // back down, which also undoes any pan.
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        if (newScale == 1f) {
            fit();
            return;
        }
        // The matrix already holds the current scale, so it is scaled by the ratio: at 2 with a
        // pinch factor of 1.5, newScale is 3 and the matrix grows by 1.5; a factor that would
        // reach 5 is clamped to 4, giving a ratio of 2.
        matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        setImageMatrix(matrix);
    }

    /**
     * Back to 1x: the whole image fitted and centred in the view.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        // Runs from the super constructor too, before the matrix exists.
        if (matrix == null) {
            return;
        }
        scale = 1f;
        matrix.reset();
        // Before layout the width is 0 and the matrix stays identity; onSizeChanged runs fit again
        // once the view has a size.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }
}
