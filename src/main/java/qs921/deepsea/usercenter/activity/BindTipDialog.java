/*
 * Builds a bind-reminder dialog from a style and layout looked up by name at runtime, hides its
 * logo when the global logo flag is off, and passes taps on its confirm button to a
 * caller-supplied listener as a positive-button click. Create stores the built dialog and its
 * button in static fields, so dialogDismiss acts on the dialog from the most recent Create call,
 * whichever Builder made it.
 */
package qs921.deepsea.usercenter.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import qs921.deepsea.ui.UiConfig;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.widget.ColorButton;

/**
 * 绑定提示弹窗
 */
public class BindTipDialog extends Dialog {

    /**
     * Both static fields are overwritten by each Create call, so they always refer to the latest
     * built dialog.
     */
    private static ColorButton confirmButton;
    private static BindTipDialog dialog;

    public BindTipDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Call this before the confirm button can be tapped, since the click handler calls the
         * stored listener directly.
         */
        public Builder setPositiveButton(OnClickListener onClickListener) {
            this.positiveListener = onClickListener;
            return this;
        }

        /**
         * Requires a prior Create call, because it reads the static dialog field that Create sets.
         */
        public void dialogDismiss() {
            dialog.dismiss();
        }

        public BindTipDialog Create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new BindTipDialog(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "nto_sh_bind_tip_dialog"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            confirmButton = (ColorButton) layout.findViewById(ResourceUtil.getId(context, "bind_confirm_btn"));

            ImageView iv_logo = (ImageView) layout.findViewById(ResourceUtil.getId(context, "iv_logo"));
            // The logo view may be absent from the layout; when hidden it is made INVISIBLE, so it
            // still keeps its space.
            if (iv_logo != null) {
                if (!Constants.showLogo) {
                    iv_logo.setVisibility(View.INVISIBLE);
                }
            }
            UiConfig.isShowLogo(dialog, context);
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets the dialog itself and BUTTON_POSITIVE, the same
                        // arguments as a standard DialogInterface button click.
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            return dialog;
        }
    }
}
