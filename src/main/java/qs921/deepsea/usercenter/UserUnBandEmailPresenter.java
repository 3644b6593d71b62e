/*
 * Asks the server to unbind an account's email and passes the userExt/unMail reply to the view.
 */
package qs921.deepsea.usercenter;

import android.content.Context;
import android.text.TextUtils;

import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.login.LoginApi;
import qs921.deepsea.login.LoginApiImpl;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;

public class UserUnBandEmailPresenter extends BasePresenter<UserUnBandEmailView> {

	private LoginApi api = new LoginApiImpl();

	public void userUnBandEmail(Context context, String account) {

		if (!checkConfig(context))
			return;

		// An empty account returns with no toast and no request.
		if (TextUtils.isEmpty(account))
			return;

		// The account is the only field in the request.
		String param = ParamsUtil.getDecodeParams(new String[] { account });
		sendRequestWithMessage(api.userUnBandEmail(param),
				context.getString(ResourceUtil.getStringId(context, "nto_sh_sending_email_tip")));

	}

	@Override
	protected void onRequestResult(String url, int result, String msg, String extend) {
		// Ignored for other URLs or a detached view.
		if (url.equals("userExt/unMail")) {
			if(getView() != null)
			getView().receiveUserUnBandEmail(result, msg);
		}
	}

}
