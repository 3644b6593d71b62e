/*
 * Multiplies a view's padding, positive layout width and height, and margins by a scale, then
 * repeats for every child found in ViewGroup's private mChildren array. Results round half up to
 * whole pixels. Any scaled padding or margin between 0 and 0.5 becomes 1 px, so spacing that was
 * nonzero does not vanish.
 */
package qs921.deepsea.floatingView;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

/*
 * Utility that scales the children views so that they fit well with the scaled screen size
 */
public class ViewScaler {

    /* Rescale the views */
    public static void relayoutViewWithScale(View view, float scale) {
        // This check also ends the recursion for null slots in the children array.
        if (view == null) {
            return;
        }

        /* Scale the current view */
        scaleView(view, scale);

        /* Test if the view has children. */
        if (view instanceof ViewGroup) {
            View[] children = null;
            try {
                // Children are read by reflection on the private mChildren field. If the field
                // cannot be found or read, children stays null and only this view is scaled.
                Field field = ViewGroup.class.getDeclaredField("mChildren");
                field.setAccessible(true);
                children = (View[]) field.get(view);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (children != null) {
                for (View child : children) {
                    /* Scale the children */
                    relayoutViewWithScale(child, scale);
                }
            }
        }
    }

    /* Re-layout the view with a scale by changing various values */
    private static void scaleView(View view, float scale) {
        //Resize the padding; 如果比例小于0.5.但是大于0的话，给个1px的像素值
        view.setPadding(view.getPaddingLeft() * scale > 0 && view.getPaddingLeft() * scale < 0.5 ? 1
                        : reScaleSize(view.getPaddingLeft() * scale),
                view.getPaddingTop() * scale > 0 && view.getPaddingTop() * scale < 0.5 ? 1
                        : reScaleSize(view.getPaddingTop() * scale),
                view.getPaddingRight() * scale > 0 && view.getPaddingRight() * scale < 0.5 ? 1
                        : reScaleSize(view.getPaddingRight() * scale),
                view.getPaddingBottom() * scale > 0 && view.getPaddingBottom() * scale < 0.5 ? 1
                        : reScaleSize(view.getPaddingBottom() * scale));

        //Resize the sizes and margins of Layout Params
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }

        // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) are kept. For
        // example, 400 at scale 0.5 becomes 200.
        if (lp.width > 0) {
            lp.width = convertFloatToInt(lp.width * scale);
        }
        if (lp.height > 0) {
            lp.height = convertFloatToInt(lp.height * scale);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            //如果比例小于0.5.但是大于0的话，给个1px的像素值
            if (marginLayoutParams.leftMargin * scale > 0 && marginLayoutParams.leftMargin * scale < 0.5) {
                // For example, a 1 px margin at scale 0.3 gives 0.3, which is set to 1 instead of
                // rounding to 0. A zero margin gives 0, takes the else branch and stays 0.
                marginLayoutParams.leftMargin = 1;
            } else {
                // For example, 3 px at scale 0.5 is 1.5, which rounds to 2.
                marginLayoutParams.leftMargin = reScaleSize(marginLayoutParams.leftMargin * scale);
            }

            if (marginLayoutParams.rightMargin * scale > 0 && marginLayoutParams.rightMargin * scale < 0.5) {
                marginLayoutParams.rightMargin = 1;
            } else {
                marginLayoutParams.rightMargin = reScaleSize(marginLayoutParams.rightMargin * scale);
            }

            if (marginLayoutParams.topMargin * scale > 0 && marginLayoutParams.topMargin * scale < 0.5) {
                marginLayoutParams.topMargin = 1;
            } else {
                marginLayoutParams.topMargin = reScaleSize(marginLayoutParams.topMargin * scale);
            }
            if (marginLayoutParams.bottomMargin * scale > 0 && marginLayoutParams.bottomMargin * scale < 0.5) {
                marginLayoutParams.bottomMargin = 1;
            } else {
                marginLayoutParams.bottomMargin = reScaleSize(marginLayoutParams.bottomMargin * scale);
            }
        }

    }

    //四舍五入为整数
    private static int reScaleSize(float size) {
        return convertFloatToInt(size);
    }

    //格式化小数
    private static int convertFloatToInt(float f) {
        BigDecimal b = new BigDecimal(f);
        // ROUND_HALF_UP rounds ties away from zero, so 2.5 gives 3 and -1.5 gives -2.
        // BigDecimal(float) keeps the float's exact binary value, so a product just below .5
        // rounds down.
        return b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

    }
}
