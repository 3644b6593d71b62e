/*
 * Drives two-step phone binding. userBandPhoneGetCode validates the account, the password and an
 * 11-character number, then asks the server for a code. userBandPhone then sends the account, the
 * number and the code to finish. Each check fails fast with a toast, and onRequestResult routes
 * the two reply URLs to matching view callbacks.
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

public class UserBandPhonePresenter extends BasePresenter<UserBandPhoneView> {

	private LoginApi api = new LoginApiImpl();

	public void userBandPhoneGetCode(Context context, String account, String passwd, String phoneNum) {

		if (!checkConfig(context))
			return;

		if (TextUtils.isEmpty(account)) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_account")));
			return;
		}

		if (TextUtils.isEmpty(passwd)) {
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_pwd")));
			return;
		}

		// The password must be 6 to 15 characters inclusive; for example 'abc12' (5) is rejected
		// and 'abc123' (6) passes.
		if (passwd.length() < 6 || passwd.length() > 15) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_regist_pwd_error")));
			return;
		}

		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil
					.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_phone")));
			return;
		}

		// Only the length is checked, so any 11-character string passes, digits or not.
		if (phoneNum.length() != 11) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_input_right_pwd_tip")));
			return;
		}

		// The code request also sends gameId and appKey as a separate group ahead of the user
		// fields.
		String param = ParamsUtil.getRegisterAndLoginParams(new String[] { Constants.gameId, Constants.appKey }, new String[] {
				account, passwd, phoneNum }, null, true);

		sendRequestWithMessage(api.userBandPhoneGetCode(param),
				context.getString(ResourceUtil.getStringId(context, "nto_shsdk_get_phone_code")));
	}

	/**
	 * Unlike the code request, this step does not length-check the password, and the password is
	 * not among the fields sent.
	 */
	public void userBandPhone(Context context, String account, String passwd, String phoneNum, String code) {
		if (!checkConfig(context))
			return;
		if (TextUtils.isEmpty(account)) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_account")));
			return;
		}

		if (TextUtils.isEmpty(passwd)) {
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_pwd")));
			return;
		}

		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil
					.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_phone")));
			return;
		}

		if (phoneNum.length() != 11) {
			ToastUtil.show(context,
					context.getString(ResourceUtil.getStringId(context, "nto_shsdk_input_right_pwd_tip")));
			return;
		}

		// The code is checked last, so missing earlier fields are reported first.
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_need_code")));
			return;
		}

		String param = ParamsUtil.getRegisterAndLoginParams(null, new String[] { account, phoneNum, code }, null, true);

		sendRequestWithMessage(api.userBandPhone(param),
				context.getString(ResourceUtil.getStringId(context, "nto_shsdk_band_phone")));
	}

	@Override
	protected void onRequestResult(String url, int result, String msg, String extend) {

		// user/phone_bind2 answers the code request and user/phone_bind_verify answers the final
		// bind; other URLs and a detached view are ignored.
		if (url.equals("user/phone_bind2")) {
			if(getView() != null)
                getView().receiveUserBandPhoneGetCode(result, msg);
		} else if (url.equals("user/phone_bind_verify")) {
			if(getView() != null)
                getView().receiveUserBandPhone(result, msg);
		}

	}

}
