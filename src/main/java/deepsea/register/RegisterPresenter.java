/*
 * Builds and sends the two requests behind account registration, fetching a suggested username and
 * creating the account, then routes each reply by API path to the attached RegisterCallback. Both
 * requests return early when checkConfig fails.
 */
package deepsea.register;

import android.content.Context;

import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.login.LoginApi;
import qs921.deepsea.login.LoginApiImpl;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Md5Util;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;

public class RegisterPresenter extends BasePresenter<RegisterCallback> {
    private LoginApi loginService = new LoginApiImpl();

    public void userGetRandomRegistAccount(Context context) {
        if (!checkConfig(context)) {
            return;
        }

        // Five fields are URL-encoded and joined with commas in a fixed order. The MD5 of that
        // joined string plus the key is added as a sixth field, giving "g,c,i,p,v,<md5>".
        String param = Utils.toURLEncoded(Constants.gameId)
                + "," + Utils.toURLEncoded(Constants.channelId)
                + "," + Utils.toURLEncoded(Constants.imei)
                + "," + Utils.toURLEncoded(Constants.platform)
                + "," + Utils.toURLEncoded(Constants.systemVersion);
        //末尾追加签名
        param = param + "," + Md5Util.getMD5(param + "YOUR_SIGN_KEY");

        sendRequestWithMessage(loginService.userGetRandomRegistAccount(param), context.getString(ResourceUtil.getStringId(context, "nto_shsdk_get_regist_account")));
    }

    public void userRegist(Context context, String user, String pwd) {
        if (!checkConfig(context)) {
            return;
        }
        // Both lengths must be 6 to 15 inclusive. The password is checked first, so a 5-character
        // password with a 20-character name shows only the password message.
        if (pwd.length() < 6 || pwd.length() > 15) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_shsdk_regist_pwd_error")));
            return;
        }
        if (user.length() < 6 || user.length() > 15) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "nto_sh_regist_account_error")));
            return;
        }
        // The device id is refreshed here before the parameters are built, instead of reusing an
        // earlier value.
        Constants.imei = Utils.getImei(context);
        // This request passes the literal "android" where the suggested-name request uses
        // Constants.platform.
        String param = ParamsUtil.getRegisterAndLoginParams(null, new String[]{user, pwd}, new String[]{Constants.gameId,
                Constants.channelId, Constants.imei, "android", Constants.systemVersion}, true);
        sendRequestWithMessage(loginService.userRegist(param), context.getString(ResourceUtil.getStringId(context, "nto_shsdk_init_regist_ing")));
    }

    @Override
    protected void onRequestResult(String api, int code, String result, String msg) {
        // These path strings must match what LoginApiImpl reports; replies for other paths are
        // ignored, and replies that arrive after the view has detached are dropped by the null
        // checks.
        if (api.equals("user/register")) {
            if (getView() != null) {
                getView().receiveUserRegist(code, result);
            }
        } else if (api.equals("userExt/new_uname")) {
            if (getView() != null) {
                getView().receiveUserGetRandomRegistAccount(code, result);
            }
        }

    }

}
