/*
 * Lets ImageView measure first, then replaces only the height with three quarters of the measured
 * width, so a 400 px wide view is 300 px tall whatever its layout height says.
 */
package masd.mobi.excar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import masd.mobi.excar.utils.Constants;

/**
 * ImageView whose height follows its width at the app's photo ratio (Constants.ASPECT_X:ASPECT_Y,
 * 4:3).
 */
public class RectangleImageView extends ImageView {

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width * Constants.ASPECT_Y / Constants.ASPECT_X);
    }
}
