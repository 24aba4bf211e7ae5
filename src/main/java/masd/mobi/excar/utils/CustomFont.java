/*
 * Loads one of three Roboto typefaces from the app's assets, chosen by an int constant. Any value
 * other than BOLD or LIGHT, unknown ones included, gives Roboto-Regular.
 */
package masd.mobi.excar.utils;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFont {

    public static final int ROBOTO_REGULAR = 0;
    public static final int ROBOTO_BOLD = 1;
    public static final int ROBOTO_LIGHT = 2;

    /**
     * Each call creates a new Typeface from the asset file; nothing is cached between calls.
     */
    public static Typeface getTypeface(Context context, int typefaceValue) {
        Typeface typeface;
        switch (typefaceValue) {
            case ROBOTO_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
                break;
            case ROBOTO_LIGHT:
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
                break;
            case ROBOTO_REGULAR:
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
                break;
            default:
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }

        return typeface;
    }
}
