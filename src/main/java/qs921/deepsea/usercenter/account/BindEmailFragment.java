/*
 * Lets a player bind an email address to an account. The account field is prefilled from the
 * "deepsea_self" preferences, and a tap on the bind button hands account, password and email to
 * UserBandEmailPresenter. The presenter reports back through receiveUserBandEmail, which either
 * opens a tip dialog that clears the password and email fields or shows a toast chosen by the
 * result code. Views are looked up by resource name through ResourceUtil, so the layout must
 * define each id used here.
 */
package qs921.deepsea.usercenter.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import sdk.deepsea.base.BaseFragment;
import qs921.deepsea.usercenter.UserBandEmailPresenter;
import qs921.deepsea.usercenter.UserBandEmailView;
import qs921.deepsea.usercenter.activity.BindTipDialog;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;

public class BindEmailFragment extends BaseFragment<UserBandEmailView, UserBandEmailPresenter> implements View.OnClickListener, UserBandEmailView {

	private EditText accountEdit;
	/** 密码输入控件 */
	private EditText pwdEdit;
	/** 邮箱输入控件 */
	private EditText emailEdit;
	/** 提交邮箱控件 */
	private ColorButton bindButton;

	@Override
	protected UserBandEmailPresenter createPresenter() {
		return new UserBandEmailPresenter();
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_3");
	}

	@Override
	protected void initContentView(View view, Bundle savedInstanceState) {
		isShowHead(true);
		accountEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_account"));
		pwdEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_pwd"));
		emailEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_email"));
		bindButton = (ColorButton) view.findViewById(ResourceUtil.getId(getActivity(), "bt_goto_bind"));

		bindButton.setOnClickListener(this);

		// Prefills the account with the username stored under "deepsea_self" in shared
		// preferences.
		accountEdit.setText(Utils.getSharedPreferences(getActivity(), "deepsea_self", "username"));

	}

	@Override
	public void receiveUserBandEmail(int resultCode, String message) {
		// Code 0 opens the tip dialog, and 1, -7, -8 and -9 each show their own string. Any other
		// code, such as -3, falls through to the generic "fail_fu1" message. The message argument
		// is never displayed.
		if (resultCode == 0) {
			final BindTipDialog.Builder tipDialog = new BindTipDialog.Builder(getActivity());
			tipDialog.setPositiveButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the password and email are cleared, so the account stays filled in for
					// another binding.
					tipDialog.dialogDismiss();
					pwdEdit.setText(null);
					emailEdit.setText(null);
				}
			});
			tipDialog.Create().show();

		} else if (resultCode == 1) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_email_fail_1")));
		} else if (resultCode == -7) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_email_fail_7")));
		} else if (resultCode == -8) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_email_fail_8")));
		} else if (resultCode == -9) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_email_fail_9")));
		} else {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_email_fail_fu1")));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getActivity(), "bt_goto_bind")) {
			// The fields are read exactly as typed, and no checks are made here before the
			// presenter call.
			String email = emailEdit.getEditableText().toString();
			String account =accountEdit.getEditableText().toString();
			String pwd=  pwdEdit.getEditableText().toString();

			presenter.userBandEmail(getActivity(), account, pwd, email);
		}
	}

}
