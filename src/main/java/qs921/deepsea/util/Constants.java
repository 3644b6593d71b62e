package qs921.deepsea.util;

import android.os.Build;

/**
 * Values shared by the whole SDK: the game's configuration, the switches and texts sent by the
 * server's init answer, and the state of the logged-in player.
 */
public class Constants {

    /** SDK version sent with every request (sdk_ver). */
    public static String SDK_VERSION = "1.0.0";

    /** Platform name sent at registration. */
    public static String platform = "android";

    /** System version of the device (sys_ver). */
    public static String systemVersion = Build.VERSION.RELEASE;

    /** Device model sent with every request. */
    public static String deviceModel = Build.MODEL;

    /** Device id, see Utils.getImei. */
    public static String imei = "";

    // 游戏配置
    /** Game id (NTO_GAME_ID in 921sdk.cnf). */
    public static String gameId = "";
    public static String appKey = "";
    /** Channel id (meta-data channel_id). */
    public static String channelId = "";
    public static String packageCode = "";
    public static String gameVersion = "";

    // 初始化返回的配置
    public static int sdkVersionCode = 1;
    public static String buttonColor1 = "#e60012";
    public static String buttonColor2 = "#FFA800";
    public static boolean showLogo = true;
    public static boolean showRegisterAgreement = true;
    public static boolean kfSwitchBit0 = false;
    public static boolean kfSwitchBit2 = false;
    public static boolean showAllTabs = true;
    public static boolean phoneRegisterEnabled = true;
    public static boolean emailBindEnabled = true;
    public static boolean flashTokenEnabled = false;
    public static String flashToken = "";

    // 客服
    public static String serviceQQ = "";
    public static String serviceWeChat = "";
    public static String serviceTime = "";
    public static String playerQQGroup = "";

    // 公告
    public static String lbTitle = "";
    public static String lbContent = "";

    // 当前登录的用户
    public static String uid = "";
    public static String tokenId = "";
    public static String userName = "";
    public static int bornTime = 0;
    public static String realName = "";
    public static boolean phoneBound = false;
    public static boolean emailBound = false;
    public static String bindPhone = "";
    public static String bindEmail = "";
}
