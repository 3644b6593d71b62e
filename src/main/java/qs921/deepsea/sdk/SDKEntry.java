/*
 * Single entry point for the game. init stores the Activity and SDKCallback and fills Constants
 * from the config file, the manifest and Build. It then requests the server configuration, after a
 * permission step on Android 6.0 and later. login opens one of three login screens chosen from the
 * config file, and exitGame shows the exit prompt that the login views' back key also uses. Login
 * results go to the stored callback, so init must run before any login answer arrives.
 */
package qs921.deepsea.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import qs921.deepsea.SecondUi;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.exit.ExitGameDialog;
import qs921.deepsea.login.LoginView;
import qs921.deepsea.login.SYLoginView;
import qs921.deepsea.sdk.callback.ExitCallback;
import qs921.deepsea.sdk.callback.SDKCallback;
import qs921.deepsea.usercenter.account.PermissionDialogFragment;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Utils;

/**
 * SDK的入口：游戏调用init、login、exitGame
 */
public class SDKEntry {

    private static SDKEntry sdkInstance;

    /**
     * 玩家是否已登录
     */
    public boolean logined = false;

    /**
     * The Activity from init; onActivityResult opens dialogs on it, not on the one passed to
     * login.
     */
    private Activity activity;
    private SDKCallback callBack;
    private final InitPresenter initPresenter = new InitPresenter();

    private SDKEntry() {
    }

    public static synchronized SDKEntry getSdkInstance() {
        if (sdkInstance == null) {
            sdkInstance = new SDKEntry();
        }
        return sdkInstance;
    }

    public SDKCallback getCallBack() {
        return callBack;
    }

    /**
     * 游戏在init时传入的Activity
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * 初始化：读取游戏配置（assets/921sdk.cnf的NTO_GAME_ID、NTO_APP_KEY，meta-data的channel_id），
     * 需要时申请权限，之后向服务器请求初始化配置
     */
    public void init(Activity activity, SDKCallback callback) {
        this.activity = activity;
        this.callBack = callback;

        Constants.gameId = Utils.getParamCnfValuebyKey(activity, "921sdk.cnf", "NTO_GAME_ID");
        Constants.appKey = Utils.getParamCnfValuebyKey(activity, "921sdk.cnf", "NTO_APP_KEY");
        Constants.channelId = Utils.GetApplicationMetaData(activity, "channel_id");
        Constants.systemVersion = Build.VERSION.RELEASE;
        Constants.deviceModel = Build.MODEL;
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            // A null versionName is stored as empty; if the package lookup fails, gameVersion
            // keeps its previous value.
            Constants.gameVersion = versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // PermissionDialogFragment申请未授予的权限（都已授予时不申请），结果回到onRequestPermissionsResult
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later init continues only when the fragment calls
            // onRequestPermissionsResult; below that, requestInit runs at once.
            new PermissionDialogFragment().show(activity.getFragmentManager(), "nto_sh_permission");
        } else {
            requestInit();
        }
    }

    /**
     * PermissionDialogFragment收到权限申请结果后调用：不论是否授权都继续初始化
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        requestInit();
    }

    /**
     * 游戏在自己的onActivityResult中调用：用户中心以102结束时打开anyView中指定类名的对话框
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 102 && data != null && !TextUtils.isEmpty(data.getStringExtra("anyView"))) {
            // Other result codes, a null Intent or an empty class name do nothing.
            DialogManager.getInstance().startDialogViewWithViewName(activity, data.getStringExtra("anyView"));
        }
    }

    private void requestInit() {
        // The IMEI is read only here, after the permission step and just before sdkInit sends it.
        Constants.imei = Utils.getImei(activity);
        initPresenter.sdkInit(activity);
    }

    /**
     * 打开登录界面：921sdk.cnf中NTO_LOGIN_STYLE为sy时用SYLoginView，为second时用SecondUi，否则用LoginView
     */
    public void login(Activity activity) {
        // Any value other than sy or second opens LoginView.
        String loginStyle = Utils.getParamCnfValuebyKey(activity, "921sdk.cnf", "NTO_LOGIN_STYLE");
        if (loginStyle.equals("sy")) {
            DialogManager.getInstance().startDialogView(activity, SYLoginView.class);
        } else if (loginStyle.equals("second")) {
            Utils.startActivity(activity, SecondUi.class, null);
        } else {
            DialogManager.getInstance().startDialogView(activity, LoginView.class);
        }
    }

    /**
     * 显示退出游戏对话框：确认回调onExit(true)，取消回调onExit(false)，两者都关闭对话框
     */
    public void exitGame(Activity activity, final ExitCallback exitCallback) {
        // A new dialog is built on each call; both buttons dismiss it before calling exitCallback,
        // so the callback runs with the prompt already gone.
        ExitGameDialog.AlertDialogBuilder builder = new ExitGameDialog.AlertDialogBuilder(activity);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitCallback.onExit(true);
            }
        });
        builder.setnegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitCallback.onExit(false);
            }
        });
        builder.Create().show();
    }
}
