/*
 * Drives phone registration and account login: asking for an SMS code, verifying that code,
 * setting the password for the phone account, and logging in with a username and password. Each
 * request method first passes checkConfig, then validates its inputs and sends a request with a
 * progress message. On the first invalid input it shows a toast and returns early. Replies come
 * back through onRequestResult, which routes them by API name to the matching
 * PhoneRegisterCallback method.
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
import qs921.deepsea.util.Utils;

public class RegistPresenter extends BasePresenter<PhoneRegisterCallback> {

    private LoginApi loginModel = new LoginApiImpl();



    /**
     * The number is rejected with a toast unless Utils.isPhoneNumber accepts it. The request
     * carries the game and channel ids, the phone number and the "register" purpose.
     */
    public void userGetRegistCode(Context context, String phone) {
        if (checkConfig(context)) {
            if (!Utils.isPhoneNumber(phone)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_sh_input_your_number")));
                return;
            }
            String regParam = ParamsUtil.getRegisterAndLoginParams(new String[]{Constants.gameId, Constants.channelId}, new String[]{phone}, new String[]{"register"}, false);
            sendRequestWithMessage(loginModel.userGetRegistCode(regParam),
                    context.getString(ResourceUtil.getStringId(context, "nto_shsdk_get_phone_code")));
        }
    }

    public void userPhoneRegist(Context context, String phone, String smsCode) {
        if (checkConfig(context)) {
            if (!Utils.isPhoneNumber(phone)) {
                ToastUtil.show(context, "请输入11位手机号码");
                return;
            }

            // Sends the phone number with "register" and the SMS code, and no game or channel ids.
            // A code that is empty or only whitespace is rejected before sending, with a fixed
            // message instead of a resource string.
            if (smsCode.equals("") || smsCode.trim().length() == 0) {
                ToastUtil.show(context, "请输入验证码");
                return;
            }

            String regParam = ParamsUtil.getRegisterAndLoginParams(null, new String[]{phone}, new String[]{"register", smsCode}, false);
            sendRequestWithMessage(loginModel.userPhoneRegist(regParam),
                    context.getString(ResourceUtil.getStringId(context, "nto_shsdk_get_phone_code")));
        }
    }


    public void userPhoneFinishRegist(Context context, String phone, String pwd, String token) {

        if (checkConfig(context)) {
            if (!Utils.isPhoneNumber(phone)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_phone_miss")));
                return;
            }

            // Accepts 6 to 15 characters that also pass Utils.isLetterOrDigit; for example "abc12"
            // fails as too short and "abc123" meets the length rule.
            if (pwd == null || pwd.equals("") || pwd.length() < 6 || pwd.length() > 15 || !Utils.isLetterOrDigit(pwd)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_regist_pwd_error")));
                return;
            }

            if (TextUtils.isEmpty(token)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_phone_miss_token")));
                return;
            }

            // As in PhoneSetPwdPresenter, the "token" field is read from the JSON token argument.
            // A parse failure leaves it null without stopping the request.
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

    public void userLogin(Context context, String username, String pwd) {
        if (checkConfig(context)) {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_account_pwd_login_null")));
                return;
            }
            // Unlike the other builders here, the final flag is true. The device fields (game id,
            // channel id, IMEI, "android", system version) go in the third group.
            String resParam = ParamsUtil.getRegisterAndLoginParams(null, new String[]{username, pwd}, new String[]{Constants.gameId, Constants.channelId,Constants.imei,"android", Constants.systemVersion}, true);
            sendRequestWithMessage(loginModel.userLogin(resParam),
                    context.getString(ResourceUtil.getStringId(context, "nto_shsdk_login_ing")));
        }


    }

    /**
     * Maps each API name to one callback method. Replies are dropped when no view is attached, and
     * unknown names are ignored.
     */
    @Override
    protected void onRequestResult(String apiName, int code, String content, String message) {
        if (apiName.equals("user/get_pin2")) {
            if (getView() != null) {
                getView().receiveUserGetRegistCode(code, content);
            }
        } else if (apiName.equals("user/verify_pin")) {
            if (getView() != null) {
                getView().receiveUserPhoneRegist(code, content);
            }
        } else if (apiName.equals("user/phone_register")) {
            if (getView() != null) {
                getView().receiveUserPhoneSetPwd(code, content);
            }
        } else if (apiName.equals("user/login")) {
            if (getView() != null) {
                getView().receiveUserLogin(code, content);
            }
        }
    }
}
