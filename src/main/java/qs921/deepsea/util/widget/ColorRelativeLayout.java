/*
 * A RelativeLayout filled with Constants.buttonColor1 by whichever constructor inflates or creates
 * it.
 */
package qs921.deepsea.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import qs921.deepsea.util.Constants;

/**
 * 底色取服务器下发的 Constants.buttonColor1 的布局(标题栏)
 */
public class ColorRelativeLayout extends RelativeLayout {

    public ColorRelativeLayout(Context context) {
        super(context);
        init();
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The colour is read once, at creation; parseColor throws if the stored text cannot be
        // parsed as a colour.
        setBackgroundColor(Color.parseColor(Constants.buttonColor1));
    }
}
