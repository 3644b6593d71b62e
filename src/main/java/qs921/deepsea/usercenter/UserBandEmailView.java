/*
 * Callback the bind-email presenter uses to deliver the server's result code and message.
 */
package qs921.deepsea.usercenter;

import sdk.deepsea.base.BaseView;

public interface UserBandEmailView extends BaseView {
	public void receiveUserBandEmail(int result, String msg);
}
