/*
 * A Button whose background is set in every constructor to a rounded shape in
 * Constants.buttonColor1, so buttons created from XML and from code look alike.
 */
package qs921.deepsea.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import qs921.deepsea.util.Constants;

/**
 * 圆角按钮，颜色取服务器下发的 Constants.buttonColor1
 */
public class ColorButton extends Button {

    public ColorButton(Context context) {
        super(context);
        init(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The colour is read when the button is created, so a later change to
        // Constants.buttonColor1 does not recolour it.
        setBackground(ButtonFactory.generateButtonShape(DimenUtil.dip2px(context, 2), Constants.buttonColor1));
    }
}
