/*
 * Builds rounded, single-colour rectangle drawables that the coloured widgets use as backgrounds.
 */
package qs921.deepsea.util.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ButtonFactory {

    /**
     * 圆角纯色按钮背景
     *
     * @param radius 圆角半径(px)
     * @param color  颜色，如 #e60012
     */
    public static Drawable generateButtonShape(int radius, String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as a
        // colour given without '#'.
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }
}
