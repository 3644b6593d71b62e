/*
 * Starts password recovery for an account through either an email address or a phone number, and
 * reports the user/pwd_getback2 reply to the view.
 */
package qs921.deepsea.usercenter;

import android.content.Context;

import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.login.LoginApi;
import qs921.deepsea.login.LoginApiImpl;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;

public class UserFindPwdPresenter extends BasePresenter<UserFindPwdView> {

	private LoginApi api = new LoginApiImpl();

	public void userFindPwd(Context context, String account, String emailOrPhoneNum) {

		if (!checkConfig(context))
			return;

		if (account == null || account.equals("")) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_account")));
			return;
		}

		if (emailOrPhoneNum == null || emailOrPhoneNum.equals("")) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_input_mailorphone")));
			return;
		}
		String type = "phone";
		if (emailOrPhoneNum.contains("@")) {
			type = "mail";
		}

		// gameId and appKey, then the account and the contact, then the type go in separate groups
		// to the parameter builder.
		String param = ParamsUtil.getRegisterAndLoginParams(new String[] { Constants.gameId, Constants.appKey }, new String[] {
				account, emailOrPhoneNum }, new String[] { type }, false);
		sendRequestWithMessage(api.userFindPwd(param),
				context.getString(ResourceUtil.getStringId(context, "nto_shsdk_find_pwd_ing")));

	}

	@Override
	protected void onRequestResult(String url, int result, String msg, String extend) {
		if (url.equals("user/pwd_getback2")) {
			if(getView() != null)
			getView().receiveUserFindPwd(result, msg);
		}

	}
}
