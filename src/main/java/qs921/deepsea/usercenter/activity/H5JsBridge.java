/*
 * Lets JavaScript in a web page close the hosting Activity, hand a view name back to that
 * Activity's caller, open a dialog view in place, or copy text to the clipboard. Each method that
 * finishes the Activity clears the stored context afterward, and every method returns at once when
 * the context is null, so calls that arrive after the page has closed do nothing.
 */
package qs921.deepsea.usercenter.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import qs921.deepsea.dialog.DialogManager;

public class H5JsBridge {
    private Context context;

    /**
     * The close and switch methods cast this context to Activity, so it must be one.
     */
    public H5JsBridge(Context context) {
        this.context = context;
    }

    /**
     * 关闭Activity
     */
    @JavascriptInterface
    public void closeFloatH5Activity() {
        if (context == null) return; // 页面已关闭
        ((Activity) context).finish();
        context = null;
    }

    @JavascriptInterface
    public void switchSHLoginView() {
        if (context == null) return; // 页面已关闭
        Intent intent = new Intent();
        intent.putExtra("anyView", "qs921.deepsea.login.LoginView");
        ((Activity) context).setResult(102, intent);
        ((Activity) context).finish();
        context = null;
    }

    @JavascriptInterface
    public void switchSHAnyView(String viewName) {
        // A null keepPageOpen takes the branch that returns the view name and finishes the page.
        switchSHAnyView(viewName, null);
    }

    @JavascriptInterface
    public void switchSHAnyView(String viewName, String keepPageOpen) {
        if (context == null) return; // 页面已关闭

        // A non-empty keepPageOpen keeps this page open and shows the named view as a dialog.
        // Otherwise the view name, even if empty, goes back in the anyView extra with result code
        // 102 and the page closes.
        if (!TextUtils.isEmpty(keepPageOpen)) {
            if (!TextUtils.isEmpty(viewName)) {
                DialogManager.getInstance().startDialogViewWithViewName(context, viewName);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("anyView", viewName);
            ((Activity) context).setResult(102, intent);
            ((Activity) context).finish();
            context = null;
        }
    }

    @JavascriptInterface
    public void copyTextToClipboard(String text) {
        if (context == null) return; // 页面已关闭
        // Empty or null text is ignored, leaving the clipboard unchanged.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 文本型数据
            ClipData data = ClipData.newPlainText("text", text);
            clip.setPrimaryClip(data);
        }
    }

}
