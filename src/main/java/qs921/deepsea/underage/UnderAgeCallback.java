package qs921.deepsea.underage;

/**
 * 实名检查结束后的回调
 */
public interface UnderAgeCallback {

    /**
     * @param isLoginLimit true：玩家仍未实名认证（登录受限）；false：已实名认证
     */
    void isLoginLimit(boolean isLoginLimit);
}
