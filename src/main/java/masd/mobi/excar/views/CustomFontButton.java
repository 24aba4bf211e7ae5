package masd.mobi.excar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import masd.mobi.excar.utils.CustomFont;

/**
 * Button in Roboto: bold when the layout asks for a bold text style, regular otherwise.
 */
public class CustomFontButton extends Button {

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean bold = getTypeface() != null && getTypeface().isBold();
        setTypeface(CustomFont.getTypeface(context, bold ? CustomFont.ROBOTO_BOLD : CustomFont.ROBOTO_REGULAR));
    }
}
