/*
 * Starts password recovery. The user enters an account, prefilled from "deepsea_self", and a phone
 * number or email, and the find button sends both to UserFindPwdPresenter. The typed contact is
 * kept in inputContact so that receiveUserFindPwd can tell whether the reset went by mail or by
 * phone. When Constants.emailBindEnabled is false, the label, hint and tip switch to their
 * phone-only strings; otherwise the layout's own texts stay. On success the screen returns to
 * nto_sh_login_ui_second.
 */
package qs921.deepsea.usercenter.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import qs921.deepsea.SecondUi.FragmentSwitcher;
import sdk.deepsea.base.BaseFragment;
import qs921.deepsea.usercenter.UserFindPwdPresenter;
import qs921.deepsea.usercenter.UserFindPwdView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;

public class FindPwdFragment extends BaseFragment<UserFindPwdView, UserFindPwdPresenter> implements View.OnClickListener, UserFindPwdView {

	private EditText accountEdit;
	/** 手机号邮箱输入控件 */
	private EditText phoneEdit;
	/** 手机号邮箱提示控件 */
	private TextView phoneLabel;
	private TextView findPwdTipView;
	// 邮箱 或者 手机
	private String inputContact;

	private ColorButton findButton;

	@Override
	protected UserFindPwdPresenter createPresenter() {
		return new UserFindPwdPresenter();
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_2");
	}

	@Override
	protected void initContentView(View view, Bundle savedInstanceState) {
		isShowHead(true);
		accountEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_account"));
		phoneEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_phone"));
		phoneLabel = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_phone_text"));
		findPwdTipView = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_findpwd_tip"));
		accountEdit.setText(Utils.getSharedPreferences(getActivity(), "deepsea_self", "username"));
		
		// Without email support, only the phone number is asked for
		if (!Constants.emailBindEnabled) {
			phoneLabel.setText(ResourceUtil.getStringId(getActivity(), "nto_shsdk_phone"));
			phoneEdit.setHint(ResourceUtil.getStringId(getActivity(), "nto_shsdk_phone_input"));
			findPwdTipView.setText(ResourceUtil.getStringId(getActivity(), "nto_sh_tip_find_pwd_tip"));
		}

		
		// The find button is the only control on this screen that gets a click listener.
		findButton = (ColorButton) view.findViewById(ResourceUtil.getId(getActivity(), "bt_goto_find"));

		findButton.setOnClickListener(this);
	}

	@Override
	public void receiveUserFindPwd(int resultCode, String message) {
		// Success picks its toast from the contact kept at click time and then switches screens.
		// Codes -1, -2, -10 and -11 each map to their own toast, and any other code shows nothing.
		if (resultCode == 0) {
			if (inputContact.contains("@")) {
				ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_find_pwd_mail")));
			} else {
				ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_find_pwd_phone")));
			}
			FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));

		} else if (resultCode == -1) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_find_pwd_fail")));
		} else if (resultCode == -2) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_find_pwd_param_error")));
		} else if (resultCode == -10) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_find_pwd_email_error")));
		} else if (resultCode == -11) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_find_pwd_phone_error")));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getActivity(), "bt_goto_find")) {
			// Stored before the request so the reply handler sees the exact text that was sent,
			// even if the field is edited in the meantime.
			inputContact = phoneEdit.getEditableText().toString();
			presenter.userFindPwd(getActivity(), accountEdit.getEditableText().toString(), inputContact);

		}
	}

}
