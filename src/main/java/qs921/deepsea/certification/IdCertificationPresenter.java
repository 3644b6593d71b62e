/*
 * Validates a real name and an ID number, sends them as a certification request, and passes the
 * server's answer for that request to the attached view. Nothing is sent unless checkConfig
 * approves the context, and an empty name or ID shows a toast instead of sending.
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

public class IdCertificationPresenter extends BasePresenter<IdCertificationCallback> {

    /**
     * The view compares the result code against these values; any other code still reaches the
     * view but matches neither.
     */
    public final int RESULT_CODE_REQ_SUCCESS = 0;
    public final int RESULT_CODE_REQ_FAIL = -1;

    private LoginApi loginService;

    public IdCertificationPresenter() {
        loginService = new LoginApiImpl();
    }

    public void reqCertificationById(Context context, String name, String id) {
        if (checkConfig(context)) {
            // Only null or empty input is rejected here; a value made of spaces passes on to the
            // server.
            if (name == null || name.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                        "nto_sh_input_realname")));
                return;
            }

            if (id == null || id.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                        "nto_sh_id_certification_fail_tip")));
                return;
            }

            // Name and ID follow uid, tokenId and gameId in the first array, in that order.
            String data = ParamsUtil.getRegisterAndLoginParams(new String[]{Constants.uid,
                    Constants.tokenId, Constants.gameId, name, id}, new String[]{}, null, true);
            String message = context.getString(ResourceUtil.getStringId(context,
                    "nto_sh_id_certification_ing"));
            // The progress message is shown while the request runs, and its result arrives through
            // onRequestResult.
            sendRequestWithMessage(loginService.reqCertificationById(data), message);
        }
    }

    @Override
    protected void onRequestResult(String apiPath, int code, String message, String data) {
        // Results for other API paths, and results that arrive after the view has detached, are
        // dropped.
        if (apiPath.equals("userExt/act_realname") && null != getView()) {
            getView().receiveUserReqCertification(code, message);
        }
    }
}
