package sdk.deepsea.base;

import android.content.Context;

public interface BaseView {
    /**
     * 显示Toast
     *
     * @param msg 提示信息
     */
    public void showToast(String msg);

    /**
     * 显示Toast
     *
     * @param msg 提示信息的字符串资源名
     */
    public void showToastRes(String msg);

    /**
     * Presenters use this context to look up string resources for error toasts.
     */
    public Context getViewContext();

    /**
     * 显示默认带文案的进度条对话框
     */
    public void showProgressDialog();

    /**
     * 显示指定带文案的进度条对话框
     *
     * @param msg 提示信息
     */
    public void showProgressDialog(String msg);

    /**
     * 关闭进度条对话框
     */
    public void dismissProgressDialog();

}
