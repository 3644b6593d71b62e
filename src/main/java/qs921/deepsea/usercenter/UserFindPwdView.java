/*
 * Receives the server's result code and message for a password-recovery request.
 */
package qs921.deepsea.usercenter;

import sdk.deepsea.base.BaseView;

public interface UserFindPwdView extends BaseView {
	public void receiveUserFindPwd(int result, String msg);
}
