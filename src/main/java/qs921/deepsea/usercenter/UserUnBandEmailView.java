/*
 * Receives the server's result code and message for an email unbinding.
 */
package qs921.deepsea.usercenter;

import sdk.deepsea.base.BaseView;

public interface UserUnBandEmailView extends BaseView {
	public void receiveUserUnBandEmail(int result, String msg);
}
