/*
 * Requests the signed-in user's extended info with the stored token and passes the userExt/info
 * reply to the view.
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

public class UserInfoPresenter extends BasePresenter<UserInfoView> {

	private LoginApi api = new LoginApiImpl();

	/**
	 * (登录用户)获取用户信息
	 * 
	 * @param context
	 * @param sessionId
	 */
	public void requestUserInfo(Context context, String sessionId) {

		if (!checkConfig(context))
			return;

		// An empty sessionId returns silently. The request sends Constants.tokenId, not this
		// argument.
		if (TextUtils.isEmpty(sessionId))
			return;

		String param = ParamsUtil.getDecodeParams(new String[] { Constants.tokenId });

		// The progress text reuses the modify-password message resource.
		sendRequestWithMessage(api.userGetUserInfo(param),
				context.getString(ResourceUtil.getStringId(context, "nto_shsdk_modify_pwd_ing")));
	}

	@Override
	protected void onRequestResult(String url, int result, String msg, String extend) {
		// Other URLs, and replies that arrive after the view is detached, are dropped.
		if (url.equals("userExt/info")) {
			if(getView() != null)
			getView().receiveGetUserInfo(result, msg);
		}

	}

}
