/*
 * View contract that receives the result code and message of an ID certification request.
 */
package qs921.deepsea.certification;

import sdk.deepsea.base.BaseView;

public interface IdCertificationCallback extends BaseView {
    void receiveUserReqCertification(int code, String message);
}
