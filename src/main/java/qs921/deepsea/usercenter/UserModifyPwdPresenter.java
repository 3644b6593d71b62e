/*
 * Validates a password change: the account, the old password, the new password and its
 * confirmation. It then sends the account, the old password and the new password, and routes the
 * user/pwd_change reply to the view. Each failed check shows one toast and stops.
 */
package qs921.deepsea.usercenter;

import android.content.Context;
import android.text.TextUtils;

import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.login.LoginApi;
import qs921.deepsea.login.LoginApiImpl;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;

public class UserModifyPwdPresenter extends BasePresenter<UserModifyPwdView> {

	private LoginApi api = new LoginApiImpl();

	public void userModifyPwd(Context context, String account, String oldpwd, String newpwd, String newConfirmPwd) {

		if (!checkConfig(context))
			return;

		if (TextUtils.isEmpty(account)) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_account")));
			return;
		}

		if (TextUtils.isEmpty(oldpwd)) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_modify_pwd_old_null")));
			return;
		}

		// Length is tested first, so an empty new password shows the 6-to-15 length message; e.g.
		// 'abcdef' (6) passes and 'abcdefghijklmnop' (16) fails.
		if (newpwd.length() < 6 || newpwd.length() > 15) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_regist_pwd_error")));
			return;
		}

		if (TextUtils.isEmpty(newpwd)) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_modify_pwd_new_null")));
			return;
		}

		if (TextUtils.isEmpty(newConfirmPwd)) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_modify_pwd_confirm_null")));
			return;
		}
		// The comparison is exact and case-sensitive; only after it passes is anything sent, and
		// the confirmation itself is not sent.
		if (!newConfirmPwd.equals(newpwd)) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_modify_pwd_confirm_err")));
			return;
		}
		String param = ParamsUtil.getRegisterAndLoginParams(null, new String[] { account, oldpwd, newpwd }, null, true);
		sendRequestWithMessage(api.userModifyPwd(param),
				context.getString(ResourceUtil.getStringId(context, "nto_shsdk_modify_pwd_ing")));

	}

	@Override
	protected void onRequestResult(String url, int result, String msg, String extend) {
		// Replies for other URLs, or with no attached view, are ignored.
		if (url.equals("user/pwd_change")) {
			if(getView() != null)
			getView().receiveUserModifyPwd(result, msg);
		}
	}

}
