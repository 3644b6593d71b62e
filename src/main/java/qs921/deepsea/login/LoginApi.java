package qs921.deepsea.login;

import qs921.deepsea.net.ApiRequest;

/**
 * The account requests. Each takes the signed parameter string that ParamsUtil builds (or, for
 * the random name, that RegisterPresenter builds) and returns the request for its API path.
 */
public interface LoginApi {

    /** userExt/new_uname: an unused name to offer on the register form. */
    ApiRequest userGetRandomRegistAccount(String param);

    /** user/register: name and password. */
    ApiRequest userRegist(String param);

    /** user/get_pin2: SMS code for registering a phone. */
    ApiRequest userGetRegistCode(String param);

    /** user/verify_pin: checks the SMS code, answers the register token. */
    ApiRequest userPhoneRegist(String param);

    /** user/phone_register: phone, password and register token. */
    ApiRequest userPhoneSetPwd(String param);

    /** user/login: name and password. */
    ApiRequest userLogin(String param);

    /** user/mail_bind: account, password and email. */
    ApiRequest userBandEmail(String param);

    /** user/phone_bind2: SMS code for binding a phone to an account. */
    ApiRequest userBandPhoneGetCode(String param);

    /** user/phone_bind_verify: account, phone and SMS code. */
    ApiRequest userBandPhone(String param);

    /** user/pwd_getback2: password recovery through the bound email or phone. */
    ApiRequest userFindPwd(String param);

    /** userExt/info: the logged-in account and what is bound to it. */
    ApiRequest userGetUserInfo(String param);

    /** user/pwd_change: account, old and new password. */
    ApiRequest userModifyPwd(String param);

    /** userExt/unMail: unbinds the email. */
    ApiRequest userUnBandEmail(String param);

    /** userExt/unPhone2: SMS code for unbinding the phone. */
    ApiRequest userGetUnBandPhoneCode(String param);

    /** userExt/unPhoneVerify: unbinds the phone with the SMS code. */
    ApiRequest userUnBandPhone(String param);

    /** userExt/act_realname: real-name check with name and ID number. */
    ApiRequest reqCertificationById(String param);

    /** userExt/bind_phone_pin: SMS code for the phone certification. */
    ApiRequest getCertificationCode(String param);

    /** userExt/act_bind_phone: phone certification with the SMS code. */
    ApiRequest reqCertification(String param);
}
