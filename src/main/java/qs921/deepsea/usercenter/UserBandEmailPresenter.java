/*
 * Validates input for binding an email to an account, sends the request with a progress message,
 * and routes the user/mail_bind reply back to the view. BasePresenter supplies the config check,
 * the request call and the result callback.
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

public class UserBandEmailPresenter extends BasePresenter<UserBandEmailView> {

	private LoginApi api = new LoginApiImpl();

	public void userBandEmail(Context context, String account, String password, String email) {
		// If the configuration check fails, the method stops before any validation.
		if (!checkConfig(context))
			return;

		// Both the password and the email are required, and one message covers either being empty.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(email)) {
			ToastUtil.show(
					context,
					context.getString(ResourceUtil.getStringId(context,
							"nto_shsdk_account_pwd_email_null")));
			return;
		}

		// Account, password and email are passed in this order.
		String param = ParamsUtil.getRegisterAndLoginParams(null, new String[] { account, password, email },
				null, false);
		// The account itself is not checked here; only the password and the email are required.
		sendRequestWithMessage(api.userBandEmail(param),
				context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_email")));

	}

	@Override
	protected void onRequestResult(String url, int result, String msg, String extend) {
		// Results for other URLs are ignored, and the view is skipped once it has been detached.
		if (url.equals("user/mail_bind")) {
			if(getView() != null)
			getView().receiveUserBandEmail(result, msg);
		}
	}

}
