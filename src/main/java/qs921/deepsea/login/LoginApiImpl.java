/*
 * Implements every LoginApi method the same way: each one pairs a fixed API path with the caller's
 * already signed parameter string. createRequest wraps that string as the single form field named
 * param. No signing, encoding or URL joining happens here; each returned ApiRequest carries only
 * the path and that field.
 */
package qs921.deepsea.login;

import qs921.deepsea.net.ApiRequest;

/**
 * Builds each request with the signed string in the form param "param"; BasePresenter sets the
 * base URL and adds the shared params.
 */
public class LoginApiImpl implements LoginApi {

    /**
     * Every request built here uses this one form key.
     */
    private static final String PARAM_NAME = "param";

    /**
     * Builds a fresh ApiRequest on each call, so nothing is shared between the requests this class
     * returns.
     */
    private ApiRequest createRequest(String api, String param) {
        ApiRequest request = new ApiRequest(api);
        request.addRequestFormParam(PARAM_NAME, param);
        return request;
    }

    @Override
    public ApiRequest userGetRandomRegistAccount(String param) {
        return createRequest("userExt/new_uname", param);
    }

    @Override
    public ApiRequest userRegist(String param) {
        return createRequest("user/register", param);
    }

    @Override
    public ApiRequest userGetRegistCode(String param) {
        // First of the three phone-registration calls: the SMS code it triggers is checked by
        // verify_pin, whose token phone_register then needs.
        return createRequest("user/get_pin2", param);
    }

    @Override
    public ApiRequest userPhoneRegist(String param) {
        return createRequest("user/verify_pin", param);
    }

    @Override
    public ApiRequest userPhoneSetPwd(String param) {
        return createRequest("user/phone_register", param);
    }

    @Override
    public ApiRequest userLogin(String param) {
        return createRequest("user/login", param);
    }

    @Override
    public ApiRequest userBandEmail(String param) {
        return createRequest("user/mail_bind", param);
    }

    @Override
    public ApiRequest userBandPhoneGetCode(String param) {
        return createRequest("user/phone_bind2", param);
    }

    @Override
    public ApiRequest userBandPhone(String param) {
        return createRequest("user/phone_bind_verify", param);
    }

    @Override
    public ApiRequest userFindPwd(String param) {
        return createRequest("user/pwd_getback2", param);
    }

    @Override
    public ApiRequest userGetUserInfo(String param) {
        return createRequest("userExt/info", param);
    }

    @Override
    public ApiRequest userModifyPwd(String param) {
        return createRequest("user/pwd_change", param);
    }

    @Override
    public ApiRequest userUnBandEmail(String param) {
        return createRequest("userExt/unMail", param);
    }

    @Override
    public ApiRequest userGetUnBandPhoneCode(String param) {
        return createRequest("userExt/unPhone2", param);
    }

    @Override
    public ApiRequest userUnBandPhone(String param) {
        return createRequest("userExt/unPhoneVerify", param);
    }

    @Override
    public ApiRequest reqCertificationById(String param) {
        return createRequest("userExt/act_realname", param);
    }

    @Override
    public ApiRequest getCertificationCode(String param) {
        return createRequest("userExt/bind_phone_pin", param);
    }

    @Override
    public ApiRequest reqCertification(String param) {
        return createRequest("userExt/act_bind_phone", param);
    }
}
