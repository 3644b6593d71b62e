/*
 * Converts a dp value to whole pixels by scaling it by the display density.
 */
package qs921.deepsea.util.widget;

import android.content.Context;

public class DimenUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 3dp
        // at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
