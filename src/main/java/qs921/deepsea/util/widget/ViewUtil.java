/*
 * Converts dp to pixels with TypedValue.applyDimension and the display metrics; the int cast
 * truncates, so 3dp at density 1.5 gives 4.
 */
package qs921.deepsea.util.widget;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtil {

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
