package deepsea.register;

import sdk.deepsea.base.BaseView;

public interface RegistView2 extends BaseView {

    void receiveUserRegist(int code, String response);

    void receiveUserGetRandomRegistAccount(int code, String response);

}
