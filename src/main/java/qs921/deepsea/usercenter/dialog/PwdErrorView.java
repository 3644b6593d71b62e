/*
 * Two-button tip dialog with no presenter: confirm opens FindPwdView and cancel dismisses this
 * dialog. The logo is hidden when Constants.showLogo is false.
 */
package qs921.deepsea.usercenter.dialog;

import android.content.Context;
import android.view.View;

import sdk.deepsea.base.BaseDialog;
import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.ViewHolder;

public class PwdErrorView extends BaseDialog implements View.OnClickListener {
    private ColorButton confirmButton, cancelButton;

    public PwdErrorView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_login_error_tip_dialog");
    }

    @Override
    protected void onConvertView(ViewHolder viewHolder) {
        // The flag is checked each time the view is built, so a change to Constants.showLogo
        // applies to the next showing.
        if (!Constants.showLogo) {
            viewHolder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }

        // Both buttons are looked up by name and share this dialog as their listener; onClick
        // tells them apart by id.
        confirmButton = (ColorButton) viewHolder.getView(ResourceUtil.getId(getViewContext(), "find_pwd_confirm_btn"));
        cancelButton = (ColorButton) viewHolder.getView(ResourceUtil.getId(getViewContext(), "find_pwd_cancel_btn"));

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Confirm does not dismiss this dialog, so it stays open while FindPwdView is shown.
        if (viewId == ResourceUtil.getId(getViewContext(), "find_pwd_confirm_btn")) {
            DialogManager.getInstance().startDialogView(getViewContext(), FindPwdView.class);
        } else if (viewId == ResourceUtil.getId(getViewContext(), "find_pwd_cancel_btn")) {
            this.dismissDiglogView();
        }
    }
}
