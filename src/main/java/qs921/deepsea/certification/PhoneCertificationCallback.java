/*
 * View contract that receives the result code and message of the code request and of the phone
 * certification request.
 */
package qs921.deepsea.certification;

import sdk.deepsea.base.BaseView;

public interface PhoneCertificationCallback extends BaseView {
    void receiveGetCertificationCode(int code, String message);

    void receiveReqCertification(int code, String message);
}
