/*
 * Base for SDK dialogs that are driven by a presenter without being a Dialog themselves. The
 * constructor registers the instance with DialogManager, builds a ViewHolder, creates and attaches
 * the presenter, and shows the view at once. The layout comes from getLayoutId and is filled in by
 * onConvertView through the ViewHolder callback. hideDiglogView and dismissDiglogView undo the
 * registration and dismiss the ViewHolder. The progress dialog, toasts and context serve the
 * presenter's BaseActivityView calls.
 */
package sdk.deepsea.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.widget.ViewHolder;

/**
 * The constructors call createPresenter, getLayoutId and onConvertView. Subclass overrides of
 * these therefore run before the subclass's own field initializers and constructor body, so they
 * must not rely on subclass fields.
 */
public abstract class BaseDialog<V extends BaseView, T extends BasePresenter<V>> implements BaseActivityView {
    // dialog主View
    private ViewHolder dialogHelper;
    /**
     * Used for the progress dialog, toasts and the layout. The progress dialog casts it to
     * Activity, so it must be an Activity for those calls.
     */
    private Context mContext;
    private Dialog progressDialog;


    public BaseDialog(Context context,int themeResId) {
        mContext = context;
        // 生成布局
        initViewWithStyle(context,themeResId);
    }

    public BaseDialog(Context context) {
        mContext = context;
        // 生成布局
        initView(context);
    }


    protected T presenter; // 操作

    private void initView(Context context) {
        // 压入一层dialog
        DialogManager.getInstance().pushOneDialogView(this);
        // 输出类名
        Logger.i("LocalClassName:" + this.getClass().getName());
        dialogHelper = new ViewHolder(context);
        // 获取任务操作
        presenter = createPresenter();
        if (presenter != null) presenter.attachView((V) this);
        // The dialog is shown from inside the constructor, so creating an instance is enough to
        // display it.
        showDiglogView();
    }

    /**
     * Takes the same steps as initView, except that the theme resource is passed to the
     * ViewHolder.
     */
    private void initViewWithStyle(Context context,int themeResId) {
        // 压入一层dialog
        DialogManager.getInstance().pushOneDialogView(this);
        // 输出类名
        Logger.i("LocalClassName:" + this.getClass().getName());
        dialogHelper = new ViewHolder(context,themeResId);
        // 获取任务操作
        presenter = createPresenter();
        if (presenter != null) presenter.attachView((V) this);
        showDiglogView();
    }


    public void setCancelable(boolean cancelable) {
        if (dialogHelper != null)
            dialogHelper.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (dialogHelper != null)
            dialogHelper.setCanceledOnTouchOutside(cancel);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        if (dialogHelper != null)
            dialogHelper.setOnKeyListener(onKeyListener);
    }

    /**
     * 设置布局
     *
     * @return 生成的布局
     */
    public Dialog setDiglogView() {
        // Uses the same layout and onConvertView callback as showDiglogView, but returns the
        // Dialog built by setDialogView to the caller.
        return dialogHelper.setDialogView(mContext, getLayoutId(), new ViewHolder.ConvertListener() {
            @Override
            public void onConvert(Context context, ViewHolder viewHolder) {
                onConvertView(viewHolder);
            }
        });
    }

    /**
     * 显示布局
     */
    public void showDiglogView() {
        dialogHelper.showDialogView(mContext, getLayoutId(), new ViewHolder.ConvertListener() {
            @Override
            public void onConvert(Context context, ViewHolder viewHolder) {
                onConvertView(viewHolder);
            }
        });
    }


    /**
     * 隐藏布局
     */
    public void hideDiglogView() {
        // 退出一层dialog
        DialogManager.getInstance().popOneDialogView(this);
        // Runs after the DialogManager pop that pairs with the push in the constructor.
        // dismissDiglogView below repeats the same two steps.
        dialogHelper.dismissDialogView();
    }

    /**
     * 隐藏布局
     */
    public void dismissDiglogView() {
        // 退出一层dialog
        DialogManager.getInstance().popOneDialogView(this);
        dialogHelper.dismissDialogView();
    }


    /**
     * 加载布局
     *
     * @return 布局的id
     */
    protected abstract int getLayoutId();

    /**
     * 建立操作
     *
     * @return 被创建后的操作对象
     */
    protected abstract T createPresenter();

    /**
     * 完成布局的设置
     * @param holder
     */
    protected abstract void onConvertView(ViewHolder holder);

    /**
     * Empty hooks that subclasses may override; nothing in this class calls them.
     */
    public void showLoadingView() {//显示加载中
    }

    public void showErrorView() {//显示错误
    }

    @Override
    public void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        if (progressDialog == null) {
            progressDialog = new Dialog(mContext, ResourceUtil.getStyleId(mContext, "nto_sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(mContext, "nto_sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView mMsgView = (TextView) progressDialog.findViewById(ResourceUtil.getId(mContext, "id_tv_loadingmsg"));
            mMsgView.setText(ResourceUtil.getStringId(mContext, "nto_shsdk_loading"));
            // The cast requires mContext to be an Activity. The dialog is shown only while that
            // activity is not finishing.
            if (!((Activity) mContext).isFinishing())
                progressDialog.show();
        }
    }

    @Override
    public void showProgressDialog(String text) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        if (progressDialog == null) {
            progressDialog = new Dialog(mContext, ResourceUtil.getStyleId(mContext, "nto_sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(mContext, "nto_sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView mMsgView = (TextView) progressDialog.findViewById(ResourceUtil.getId(mContext, "id_tv_loadingmsg"));
            mMsgView.setText(text);
            if (!((Activity) mContext).isFinishing())
                progressDialog.show();
        }
    }


    /**
     * 隐藏加载框
     */
    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastRes(String msg) {
        // msg is a string resource name looked up through ResourceUtil, not the text itself. A
        // null or empty name shows nothing.
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(mContext, mContext.getString(ResourceUtil.getStringId(mContext, msg)), Toast.LENGTH_SHORT).show();
    }


    @Override
    public Context getViewContext() {
        return mContext;
    }

    /**
     * The ViewHolder is returned as the Dialog it is, giving callers direct access to the window
     * built for this instance.
     */
    public Dialog getDialogView() {
        return dialogHelper;
    }

}
