/*
 * Receives the result code and message of the user-info request.
 */
package qs921.deepsea.usercenter;

import sdk.deepsea.base.BaseView;

public interface UserInfoView extends BaseView {

	public void receiveGetUserInfo(int result, String msg);
}
