/*
 * Callback through which PhoneSetPwdPresenter hands back the password-setting result code and
 * response body.
 */
package deepsea.register;

import sdk.deepsea.base.BaseView;

public interface PhoneSetPwdView extends BaseView {
    void receiveUserPhoneSetPwd(int code, String response);
}
