/*
 * Dialog that shows the registration-terms layout, with the logo shown or hidden by
 * Constants.showLogo; its back button only dismisses it. RegistView opens it without dismissing
 * itself, so closing it leaves the registration dialog in place.
 */
package deepsea.register;

import android.content.Context;
import android.view.View;

import sdk.deepsea.base.BaseDialog;
import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.ViewHolder;

public class RegisterTermsView extends BaseDialog implements View.OnClickListener {

    private ColorButton backButton;

    public RegisterTermsView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter, since this dialog makes no requests.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_regist_item");
    }

    @Override
    protected void onConvertView(ViewHolder holder) {
        if (!Constants.showLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        backButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "reg_item_back_btn"));
        backButton.setOnClickListener(this);
        holder.getView(ResourceUtil.getId(getViewContext(), "regist_item_text"));
    }

    @Override
    public void onClick(View v) {
        // The back button is the only registered click target.
        if (v.getId() == ResourceUtil.getId(getViewContext(), "reg_item_back_btn")) {
            dismissDiglogView();
        }
    }
}
