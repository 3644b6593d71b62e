/*
 * Changes an account password. A tap on the modify button sends account, old password, new
 * password and confirmation to UserModifyPwdPresenter and keeps the account and new password in
 * fields. When receiveUserModifyPwd reports success, those kept values update the "deepsea_self"
 * preferences and the local user table through DatabaseHelper, and the screen returns to
 * nto_sh_login_ui_second. Other result codes only show toasts and store nothing.
 */
package qs921.deepsea.usercenter.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import qs921.deepsea.SecondUi.FragmentSwitcher;
import sdk.deepsea.base.BaseFragment;
import qs921.deepsea.usercenter.UserModifyPwdPresenter;
import qs921.deepsea.usercenter.UserModifyPwdView;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;

public class ModifyPwdFragment extends BaseFragment<UserModifyPwdView, UserModifyPwdPresenter>
		implements View.OnClickListener, UserModifyPwdView {

	private EditText accountEdit;
	/** 密码输入控件 */
	private EditText pwdEdit;
	/** 确认密码输入控件 */
	private EditText confirmPwdEdit;
	/** 新密码输入控件 */
	private EditText newPwdEdit;
	/** 确认修改按钮控件 */
	private ColorButton modifyButton;

	/**
	 * Both are captured in onClick and used by the success path, so what gets stored matches what
	 * was sent rather than the fields' current text.
	 */
	private String newPassword;
	private String accountName;

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_1");
	}

	@Override
	protected UserModifyPwdPresenter createPresenter() {
		return new UserModifyPwdPresenter();
	}

	@Override
	protected void initContentView(View view, Bundle savedInstanceState) {
		isShowHead(true);
		accountEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_account"));
		pwdEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_pwd"));
		confirmPwdEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_confirm_pwd"));
		newPwdEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_new_pwd"));
		modifyButton = (ColorButton) view.findViewById(ResourceUtil.getId(getActivity(), "bt_goto_modify"));

		modifyButton.setOnClickListener(this);

		accountEdit.setText(Utils.getSharedPreferences(getActivity(), "deepsea_self", "username"));

		// Selects the rl_1 entry of radioGroup, which this class does not declare and so inherits.
		radioGroup.check(ResourceUtil.getId(getActivity(), "rl_1"));
		 
	}

	/**
	 * Only code 0 changes stored data. Codes -1, -2 and -9 show toasts, and any other code is
	 * ignored.
	 */
	@Override
	public void receiveUserModifyPwd(int resultCode, String message) {

		if (resultCode == 0) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_modify_pwd_success")));
			// The preference gets newPassword as typed, written with commit so it is saved before
			// the screen switch. The table instead gets DatabaseHelper.hashPwd(newPassword).
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("deepsea_self", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("password", newPassword);
			edit.commit();
			// The update touches only rows whose name equals the submitted account, and it also
			// stamps time with the current epoch milliseconds. An account such as O'Neil becomes
			// 'O''Neil' in the statement, and a null name becomes the text "null" through
			// String.valueOf.
			DatabaseHelper dbhelper = new DatabaseHelper(getActivity());
			// Single quotes are doubled so the values stay inside their SQL literals
			dbhelper.excuteSql("update user set time = '" + System.currentTimeMillis() + "',pwd = '"
					+ DatabaseHelper.hashPwd(newPassword).replace("'", "''")
					+ "' where name = '" + String.valueOf(accountName).replace("'", "''") + "'");
			FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));
  
		} else if (resultCode == -1) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_modify_pwd_fail")));
		} else if (resultCode == -2) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_http_param_error")));
		} else if (resultCode == -9) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_input_wrong_pwd")));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getActivity(), "bt_goto_modify")) {

			accountName = accountEdit.getEditableText().toString();
			newPassword = newPwdEdit.getEditableText().toString();
			String password = pwdEdit.getEditableText().toString();
			String confirmPwd = confirmPwdEdit.getEditableText().toString();
			presenter.userModifyPwd(getActivity(), accountName, password, newPassword, confirmPwd);

		} else if (v.getId() == ResourceUtil.getId(getActivity(), "bt_reback")) {
			FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));
		}
	}

}
