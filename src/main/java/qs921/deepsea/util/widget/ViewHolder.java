/*
 * A Dialog that loads a layout, hands itself to a ConvertListener so the caller can wire up the
 * views, and caches view lookups by id in a SparseArray. setDialogView clears that cache before
 * replacing the content, so a lookup made for an earlier layout is not reused. showDialogView does
 * the same steps and then shows the dialog. The click and visibility helpers go through getView,
 * which fills the cache lazily.
 */
package qs921.deepsea.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import qs921.deepsea.util.ResourceUtil;

/**
 * SDK对话框：加载布局，按id缓存控件
 */
public class ViewHolder extends Dialog {

    private SparseArray<View> views = new SparseArray<View>();

    public interface ConvertListener {
        void onConvert(Context context, ViewHolder viewHolder);
    }

    public ViewHolder(Context context) {
        // The no-theme constructor looks up the "nto_sh_dialog" style by name through
        // ResourceUtil.
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    public ViewHolder(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 加载布局并交给listener设置，不显示
     */
    public Dialog setDialogView(Context context, int layoutId, ConvertListener listener) {
        views.clear();
        setContentView(layoutId);
        if (listener != null) {
            listener.onConvert(context, this);
        }
        return this;
    }

    /**
     * 加载布局、交给listener设置并显示
     */
    public Dialog showDialogView(Context context, int layoutId, ConvertListener listener) {
        setDialogView(context, layoutId, listener);
        show();
        return this;
    }

    public void dismissDialogView() {
        // Dismiss only when showing, so calling this on a hidden dialog does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A null from the cache is treated as a miss, so an id absent from the layout is searched
        // again on every call.
        if (view == null) {
            view = findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        // If the current layout has no view with this id, getView returns null and this call
        // throws NullPointerException; setInVisible behaves the same way.
        getView(viewId).setOnClickListener(listener);
    }

    public void setInVisible(int viewId) {
        getView(viewId).setVisibility(View.INVISIBLE);
    }
}
