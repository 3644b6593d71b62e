package qs921.deepsea.sdk.callback;

import qs921.deepsea.login.LoginResult;

/**
 * 游戏在SDKEntry.init时传入的回调
 */
public interface SDKCallback {

    /**
     * 登录结果
     *
     * @param code   0为登录成功，其他为服务器返回的失败码
     * @param result 成功时为玩家的uid、登录时间、tokenid和用户名；失败时各项为空
     * @param msg    成功时为登录所用的密码；失败时为服务器返回的信息
     */
    void onLoginCallback(int code, LoginResult result, String msg);
}
