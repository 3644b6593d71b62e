/*
 * Receives results of the two phone-unbinding steps: the code request and the final verification.
 */
package qs921.deepsea.usercenter;

import sdk.deepsea.base.BaseView;

public interface UserUnBandPhoneView extends BaseView {

	public void receiveUserUnBandPhoneGetCode(int result, String msg);

	public void receiveUserUnBandPhone(int result, String msg);
}
