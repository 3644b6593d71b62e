/*
 * Runs two-step phone unbinding. First a code request carries gameId, appKey and the stored token;
 * then a verify request carries the password and the code. Replies from userExt/unPhone2 and
 * userExt/unPhoneVerify go to the matching view callbacks.
 */
package qs921.deepsea.usercenter;

import android.content.Context;
import android.text.TextUtils;

import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.login.LoginApi;
import qs921.deepsea.login.LoginApiImpl;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;

public class UserUnBandPhonePresenter extends BasePresenter<UserUnBandPhoneView> {

	private LoginApi api = new LoginApiImpl();

	public void userUnBandPhoneGetCode(Context context, String passwd) {

		if (!checkConfig(context))
			return;

		// An empty password returns silently; the password only gates this step, and the request
		// fields come from Constants.
		if (TextUtils.isEmpty(passwd))
			return;

		String param = ParamsUtil.getDecodeParams(new String[] { Constants.gameId, Constants.appKey, Constants.tokenId });
		sendRequestWithMessage(api.userGetUnBandPhoneCode(param),
				context.getString(ResourceUtil.getStringId(context, "nto_shsdk_get_phone_code")));
	}

	public void userUnBandPhone(Context context, String passwd, String code) {

		if (!checkConfig(context))
			return;

		// Only the code is checked; the password is passed to the builder as given.
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_code")));
			return;
		}

		String param = ParamsUtil.getDecodeParams(new String[] { passwd, code });

		sendRequestWithMessage(api.userUnBandPhone(param),
				context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_unphone")));
	}

	@Override
	protected void onRequestResult(String url, int result, String msg, String extend) {
		// Other URLs and a detached view are ignored.
		if (url.equals("userExt/unPhone2")) {
			if(getView() != null)
			getView().receiveUserUnBandPhoneGetCode(result, msg);
		} else if (url.equals("userExt/unPhoneVerify")) {
			if(getView() != null)
			getView().receiveUserUnBandPhone(result, msg);
		}

	}

}
