package deepsea.register;

import sdk.deepsea.base.BaseView;

public interface PhoneRegistView2 extends BaseView {

    void receiveUserGetRegistCode(int code, String response);

    void receiveUserPhoneRegist(int code, String response);

    void receiveUserPhoneSetPwd(int code, String response);

    void receiveUserLogin(int code, String response);
}
