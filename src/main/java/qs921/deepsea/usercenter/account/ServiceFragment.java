/*
 * Shows customer-service contact details from Constants (player group, QQ, WeChat and service
 * hours) behind fixed Chinese labels, with the shared header hidden and no presenter. The enter
 * button returns to the nto_sh_login_ui_second screen. Tapping the QQ line opens a QQ chat with
 * Constants.serviceQQ when the QQ app is installed, or shows a toast otherwise.
 */
package qs921.deepsea.usercenter.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import qs921.deepsea.SecondUi.FragmentSwitcher;
import sdk.deepsea.base.BaseFragment;
import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;

public class ServiceFragment extends BaseFragment implements View.OnClickListener {

	private ColorButton enterButton;

	private TextView groupView;
	private TextView qqView;
	private TextView wxView;
	private TextView timeView;

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_kf");
	}

	@Override
	protected void initContentView(View view, Bundle savedInstanceState) {
		enterButton = (ColorButton) view.findViewById(ResourceUtil.getId(getActivity(), "bt_enter_center"));
		isShowHead(false);
		enterButton.setOnClickListener(this);

		// The group number goes into the view with id tv_kf_phone; of the four texts, only the QQ
		// line takes clicks.
		groupView = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_kf_phone"));
		groupView.setText("玩家Q 群：" + Constants.playerQQGroup);

		qqView = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_kf_QQ"));
		qqView.setText("客服Q Q：" + Constants.serviceQQ);
		qqView.setOnClickListener(this);

		wxView = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_kf_WX"));
		wxView.setText("客服微信：" + Constants.serviceWeChat);

		timeView = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_kf_time"));
		timeView.setText("服务时间：" + Constants.serviceTime);
	}

	@Override
	public void onClick(View v) {
		// id and v.getId() hold the same value, and both branches compare it against ids resolved
		// by name at click time.
		int id = v.getId();
		if (v.getId() == ResourceUtil.getId(getActivity(), "bt_enter_center")) {
			FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));

		} else if (id == ResourceUtil.getId(getActivity(), "tv_kf_QQ")) {

			// Open a QQ chat with the customer service account
			if (Utils.checkApkExist(getActivity(), "com.tencent.mobileqq")) {
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Constants.serviceQQ + "&version=1")));
			} else {
				ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_sh_uninstall_qq")));

			}

		}

	}

}
