/*
 * Shows a customer-service contact dialog filled from Constants: a QQ group, a QQ number, a WeChat
 * id and service hours, each after a fixed Chinese label. No presenter is used, so createPresenter
 * returns null and the raw BaseDialog type is extended. Only the QQ line and the back button take
 * clicks. Tapping the QQ line opens a QQ chat with Constants.serviceQQ when the QQ app is
 * installed, and shows a toast when it is not.
 */
package qs921.deepsea.usercenter.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import sdk.deepsea.base.BaseDialog;
import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.ViewHolder;

public class KFServiceView extends BaseDialog implements View.OnClickListener {

	private TextView groupText;
	private TextView qqText;
	private TextView wxText;
	private TextView serviceTimeText;
	private ColorButton backButton;

	public KFServiceView(Context context) {
		super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_kf_dialog");
	}

	@Override
	protected void onConvertView(ViewHolder holder) {
		// The group number is shown in the view with id tv_kf_phone.
		groupText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(),"tv_kf_phone"));
		groupText.setText("玩家Q 群："+ Constants.playerQQGroup);
		qqText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(),"tv_kf_QQ"));
		qqText.setText("客服Q Q："+Constants.serviceQQ);
		qqText.setOnClickListener(this);
		wxText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(),"tv_kf_WX"));
		wxText.setText("客服微信："+Constants.serviceWeChat);
		serviceTimeText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(),"tv_kf_time"));
		serviceTimeText.setText("服务时间："+Constants.serviceTime);
		backButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(),"bt_back"));
		backButton.setOnClickListener(this);

		// The logo keeps the visibility the layout gives it unless Constants.showLogo is false.
		if (!Constants.showLogo){
			holder.setInVisible(ResourceUtil.getId(getViewContext(),"iv_logo"));
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(getViewContext(), "bt_back")){
			dismissDiglogView();
		}else if (id==ResourceUtil.getId(getViewContext(), "tv_kf_QQ")){
			// The chat URI uses QQ's mqqwpa scheme, so the app is first looked for by its package
			// name. If it is absent, the nto_sh_uninstall_qq toast is shown instead.
			boolean installed = Utils.checkApkExist(getViewContext(), "com.tencent.mobileqq");
			if (installed){
				// The URI carries chat_type=wpa and the service QQ number as uin.
				getViewContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Constants.serviceQQ + "&version=1")));
			}else {
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_sh_uninstall_qq")));
			}
		}
	}

}
