/*
 * View callbacks for phone registration and login, each given a result code and the raw response
 * text.
 */
package deepsea.register;

import sdk.deepsea.base.BaseView;

public interface PhoneRegisterCallback extends BaseView {

    void receiveUserGetRegistCode(int code, String response);

    void receiveUserPhoneRegist(int code, String response);

    void receiveUserPhoneSetPwd(int code, String response);

    void receiveUserLogin(int code, String response);
}
