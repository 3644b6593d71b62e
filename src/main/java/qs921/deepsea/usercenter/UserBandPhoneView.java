/*
 * Receives results of the phone-binding steps: the code request and the final verification.
 */
package qs921.deepsea.usercenter;

import sdk.deepsea.base.BaseView;

public interface UserBandPhoneView extends BaseView {
	public void receiveUserBandPhoneGetCode(int result, String msg);

	public void receiveUserBandPhone(int result, String msg);
}
