/*
 * Validates a phone number and builds the two requests of phone certification: one asks the server
 * for a verification code, and the other submits the phone and the code. Both run only when
 * checkConfig approves the context, and both show a progress message while pending.
 * onRequestResult tells the two replies apart by API path. It forwards each result code to the
 * matching callback on the attached view, which interprets the codes defined here.
 */
package qs921.deepsea.certification;

import android.content.Context;

import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.login.LoginApi;
import qs921.deepsea.login.LoginApiImpl;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;

public class PhoneCertificationPresenter extends BasePresenter<PhoneCertificationCallback> {

    /**
     * Result codes for the code request; the view shows a different toast for each failure.
     */
    public final int RESULT_CODE_GET_PHONE_CODE_FAIL = -1;
    public final int RESULT_CODE_GET_PHONE_HASBAND_FAIL = -7;
    public final int RESULT_CODE_GET_PHONE_PIN_HASBAND_FAIL = -8;
    public final int RESULT_CODE_GET_PHONE_PWD_ERROR = -9;
    public final int RESULT_CODE_GET_PHONE_CODE_SUCCESS = 0;

    /**
     * Result codes for the submit request; they share values with the code-request constants but
     * are checked only in the submit callback.
     */
    public final int RESULT_CODE_GET_PHONE_FAIL = -1;
    public final int RESULT_CODE_GET_PHONE_SUCCESS = 0;

    private LoginApi loginService;

    public PhoneCertificationPresenter() {
        loginService = new LoginApiImpl();
    }

    public void getCertificationCode(Context context, String phone) {
        if (checkConfig(context)) {
            if (phone == null || phone.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                        "nto_shsdk_band_need_phone")));
                return;
            }

            // The phone must be exactly 11 characters long; only the length is checked, so 11
            // letters also pass.
            if (phone.length() != 11) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                        "nto_shsdk_input_right_pwd_tip")));
                return;
            }

            // The phone goes in the second array and the last flag is true, unlike in the submit
            // request below.
            String data = ParamsUtil.getRegisterAndLoginParams(new String[]{Constants.uid,
                    Constants.tokenId, Constants.gameId}, new String[]{phone}, null, true);
            String message = context.getString(ResourceUtil.getStringId(context,
                    "nto_shsdk_get_phone_code"));
            sendRequestWithMessage(loginService.getCertificationCode(data), message);
        }
    }

    public void reqCertification(Context context, String phone, String code) {
        if (checkConfig(context)) {
            if (phone == null || phone.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                        "nto_shsdk_band_need_phone")));
                return;
            }

            if (phone.length() != 11) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                        "nto_shsdk_input_right_pwd_tip")));
                return;
            }

            if (code == null || code.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                        "nto_shsdk_band_need_code")));
                return;
            }

            // Same session fields as the code request, now with the code in the third array and
            // the last flag set to false.
            String data = ParamsUtil.getRegisterAndLoginParams(new String[]{Constants.uid,
                    Constants.tokenId, Constants.gameId}, new String[]{phone}, new String[]{code}, false);
            String message = context.getString(ResourceUtil.getStringId(context,
                    "nto_shsdk_band_phone"));
            sendRequestWithMessage(loginService.reqCertification(data), message);
        }
    }

    @Override
    protected void onRequestResult(String apiPath, int code, String message, String data) {
        // Replies on any other path are ignored, as are replies that arrive when no view is
        // attached.
        if (apiPath.equals("userExt/bind_phone_pin")) {
            if (null != getView()) {
                getView().receiveGetCertificationCode(code, message);
            }
        } else if (apiPath.equals("userExt/act_bind_phone")) {
            if (null != getView()) {
                getView().receiveReqCertification(code, message);
            }
        }
    }

}
