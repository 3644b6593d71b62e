/*
 * EditText that accepts input-method text only when it consists entirely of characters in the
 * range U+4E00 to U+9FA5, and otherwise shows a hint toast. Every input connection the framework
 * requests is wrapped, so the check applies to all committed text. Key events and selection
 * changes pass straight through to the wrapped connection.
 */
package qs921.deepsea.certification;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;

public class LimitEditText extends EditText {
    /**
     * Kept for the toast and the string lookup in the inner connection.
     */
    private Context context;

    public LimitEditText(Context context) {
        super(context);
        this.context = context;
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper is created with mutable set to false, so its target cannot be replaced
        // later.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);

        //InputConnectionWrapper contains all the method in InputConnection
        inputConnection = new ChineseInputConnection(inputConnection, false);
        return inputConnection;
    }

    // Accepts only committed text made of Chinese characters
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    class ChineseInputConnection extends InputConnectionWrapper implements
            InputConnection {

        public ChineseInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            String input = text.toString();
            // A whole commit is accepted or rejected as one: 张三 passes, while Tom, 张3 or an empty
            // string fail and none of their text is inserted.
            if (input.matches("[\u4E00-\u9FA5]+")){
                return super.commitText(text, newCursorPosition);
            }else{
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                        "nto_sh_input_realname_tip")));
                // Returning false tells the input method that the commit was not applied.
                return false;
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean setSelection(int start, int end) {
            return super.setSelection(start, end);
        }
    }
}
