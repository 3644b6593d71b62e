/*
 * Validates a phone number, a new password and a verification token, then sends a request that
 * sets the password for a phone account. userPhoneSetPwd builds and sends that request with a
 * progress message. onRequestResult receives replies by API name and forwards the matching one to
 * the attached PhoneSetPwdView.
 */
package deepsea.register;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.login.LoginApi;
import qs921.deepsea.login.LoginApiImpl;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;

public class PhoneSetPwdPresenter extends BasePresenter<PhoneSetPwdView> {

    private LoginApi loginModel = new LoginApiImpl();

    public void userPhoneSetPwd(Context context, String phone, String token, String pwd) {
        // Checks run in the order phone, password, token; the first failure shows its toast and
        // nothing is sent.
        if (checkConfig(context)) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_phone_miss")));
                return;
            }

            // Length must be 6 to 15 inclusive: a 5-character password is rejected and a
            // 15-character one passes. Unlike RegistPresenter.userPhoneFinishRegist, no
            // letters-or-digits check is made here.
            if (pwd == null || pwd.equals("") || pwd.length()<6 || pwd.length()>15) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_regist_pwd_error")));
                return;
            }

            if (TextUtils.isEmpty(token)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_phone_miss_token")));
                return;
            }

            // The token argument is JSON text, and only its "token" field is sent. If parsing
            // fails or the field is absent, the exception is only printed and tokenValue stays
            // null when the request is built.
            String tokenValue = null;
            try {
                JSONObject jsonObject = new JSONObject(token);
                tokenValue = jsonObject.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String regParam = ParamsUtil.getPhoneRegistParams(new String[]{phone, pwd}, new String[]{Constants.gameId, Constants.channelId,Constants.imei,"android",Constants.systemVersion}, tokenValue, false);
            sendRequestWithMessage(loginModel.userPhoneSetPwd(regParam),
                    context.getString(ResourceUtil.getStringId(context, "nto_shsdk_init_regist_ing")));
        }
    }

    @Override
    protected void onRequestResult(String apiName, int code, String content, String message) {
        // Only the "user/phone_register" reply reaches the view, and only while a view is
        // attached; any other API name is ignored.
        if (apiName.equals("user/phone_register")) {
            if (getView() != null) {
                getView().receiveUserPhoneSetPwd(code, content);
            }
        }
    }


}
