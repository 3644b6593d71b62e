/*
 * View callbacks for account registration and the random register-name request.
 */
package deepsea.register;

import sdk.deepsea.base.BaseView;

public interface RegisterCallback extends BaseView {

    void receiveUserRegist(int code, String response);

    void receiveUserGetRandomRegistAccount(int code, String response);

}
