/*
 * Shows a text page whose title and body come from Constants.lbTitle and Constants.lbContent. The
 * shared header is hidden and there is no presenter. The back button is its only control with a
 * listener and switches to the nto_sh_login_ui_second screen.
 */
package qs921.deepsea.usercenter.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import sdk.deepsea.base.BaseFragment;
import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.SecondUi.FragmentSwitcher;

public class ProtocolFragment extends BaseFragment implements View.OnClickListener {

	private ColorButton backButton;
    private  TextView titleView;
    private TextView lbContentView;
	
	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getActivity(), "nto_sh_lb_content_dialog");
	}

	@Override
	protected void initContentView(View view, Bundle savedInstanceState) {
		backButton = (ColorButton) view.findViewById(ResourceUtil.getId(getActivity(), "bt_back"));
		isShowHead(false);
		backButton.setOnClickListener(this);
		titleView= (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_lb_title"));
		// The texts are read once when the view is built, so later reassignments in Constants do
		// not reach a page that is already open.
		titleView.setText(Constants.lbTitle);
		lbContentView= (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_lb_content"));
		lbContentView.setText(Constants.lbContent);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getActivity(), "bt_back")) {
			FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));
		}
	}

}
