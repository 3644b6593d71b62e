package qs921.deepsea.sdk.callback;

/**
 * 退出游戏对话框的结果
 */
public interface ExitCallback {

    /**
     * @param isExit true：玩家确认退出；false：玩家取消
     */
    void onExit(boolean isExit);
}
