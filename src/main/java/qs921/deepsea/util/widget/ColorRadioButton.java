/*
 * A tab-style RadioButton coloured from Constants.buttonColor1. Every constructor sets a
 * state-list background and a state-list text colour, so checked and unchecked tabs swap
 * background and text colours.
 */
package qs921.deepsea.util.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import qs921.deepsea.util.Constants;

/**
 * 选项卡按钮：选中时底色为 Constants.buttonColor1、文字白色；未选中时透明底、文字为 buttonColor1
 */
public class ColorRadioButton extends RadioButton {

    public ColorRadioButton(Context context) {
        super(context);
        init(context);
    }

    public ColorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int color = Color.parseColor(Constants.buttonColor1);

        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the checked entry must
        // come before the empty catch-all.
        background.addState(new int[]{android.R.attr.state_checked},
                ButtonFactory.generateButtonShape(DimenUtil.dip2px(context, 2), Constants.buttonColor1));
        // An empty state set matches every state, which makes this the unchecked default.
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        setBackground(background);

        // The same order rule applies: white when checked comes first, then buttonColor1 for every
        // other state.
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{Color.WHITE, color}));
    }
}
