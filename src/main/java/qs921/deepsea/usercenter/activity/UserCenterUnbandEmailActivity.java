/*
 * Shows the bound email and the account name and, on commit, asks the presenter to unbind the
 * email from the current user id. When the presenter reports status 0, a tip is shown and the user
 * center is reopened with CLEAR_TOP and the usercenter status extra; any other status is ignored
 * without a message. The back button just closes the screen.
 */
package qs921.deepsea.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import sdk.deepsea.base.BaseActivity;
import qs921.deepsea.usercenter.UserUnBandEmailView;
import qs921.deepsea.usercenter.UserUnBandEmailPresenter;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ToastUtil;

public class UserCenterUnbandEmailActivity extends BaseActivity<UserUnBandEmailView,UserUnBandEmailPresenter> 
implements OnClickListener,UserUnBandEmailView{
	private TextView emailView ,accountNumberView,commitView;
	
	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(this, "nto_sh_user_unbind_email");
	}

	@Override
	protected UserUnBandEmailPresenter createPresenter() {
		return new UserUnBandEmailPresenter();
	}

	@Override
	protected void init() {
		baseSetContentView(null);
		getRightButton().setVisibility(View.INVISIBLE);
		// The email is shown in the view whose id is tv_unband_phone_number.
		emailView = (TextView)findViewById(ResourceUtil.getId(this, "tv_unband_phone_number"));
		accountNumberView = (TextView) findViewById(ResourceUtil.getId(this, "tv_unband_account_number"));
		commitView = (TextView) findViewById(ResourceUtil.getId(this, "usercenter_unband_email_commit"));
		emailView.setText(Constants.bindEmail);
		// The account line is the localized label directly followed by the user name, with no
		// separator added.
		accountNumberView.setText(getString(ResourceUtil.getStringId(this, "nto_sh_your_account_number"))+ Constants.userName);
		commitView.setOnClickListener(this);
		
		getTitleView().setText(getString(ResourceUtil.getStringId(this, "nto_shsdk_sure_unband_email")));
	}

	@Override
	public void receiveUserUnBandEmail(int status, String msg) {
		if (status == 0) {
			ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_sh_unband_email_tip")));
			Bundle bundle = new Bundle();
			bundle.putString("status", "usercenter");
			Utils.startActivity(this, UserCenterActivity.class,bundle,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == ResourceUtil.getId(this, "ib_center_back")) {
			finish();
		} else if (id == ResourceUtil.getId(this, "usercenter_unband_email_commit")) {
			// Only the user id is sent, because this screen collects no input.
			presenter.userUnBandEmail(this,Constants.uid);
		}
	}
}
