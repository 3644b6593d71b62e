/*
 * Receives the server's result code and message for a password change.
 */
package qs921.deepsea.usercenter;

import sdk.deepsea.base.BaseView;

public interface UserModifyPwdView extends BaseView {
	public void receiveUserModifyPwd(int result, String msg);
}
