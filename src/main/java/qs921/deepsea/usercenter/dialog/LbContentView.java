/*
 * Shows a plain dialog whose title and body text come from Constants.lbTitle and
 * Constants.lbContent. All layouts, styles and view ids are looked up by name through
 * ResourceUtil. The back button and the close icon both just dismiss the dialog.
 */
package qs921.deepsea.usercenter.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.deepsea.base.BaseDialog;
import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.widget.ViewHolder;

public class LbContentView extends BaseDialog implements View.OnClickListener {
    private Button backButton;
    private TextView titleView,contentView;




    public LbContentView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    /**
     * No presenter is created, so this dialog sends no requests of its own.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_lb_content_dialog");
    }

    @Override
    protected void onConvertView(ViewHolder viewHolder) {


        // The text is set once, when the view is converted, so later changes to the Constants
        // fields appear only when the dialog is built again.
        titleView=(TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"tv_lb_title"));
        titleView.setText(Constants.lbTitle);
        contentView=(TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"tv_lb_content"));
        contentView.setText(Constants.lbContent);
        backButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "bt_back"));
        backButton.setOnClickListener(this);
        ImageView iv_close= (ImageView) viewHolder.getView (ResourceUtil.getId (getViewContext (),"iv_close"));
        iv_close.setOnClickListener (this);
    }

    /**
     * Compares the clicked view's id with ids resolved by name; a click on any other view does
     * nothing.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if(viewId == ResourceUtil.getId(getViewContext(), "bt_back")){
            dismissDiglogView();
        }else if(viewId == ResourceUtil.getId(getViewContext(),"iv_close")){
            dismissDiglogView();
        }
    }
}
