package qs921.deepsea.underage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import qs921.deepsea.certification.CertificationListener;
import qs921.deepsea.certification.IdCertificationView;
import qs921.deepsea.net.ApiRequest;
import qs921.deepsea.timeBroadcast.AlarmBroadcastReceiver;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;
import sdk.deepsea.base.BasePresenter;
import sdk.deepsea.base.BaseView;

/**
 * 防沉迷：登录后让未实名认证的玩家做实名认证；同时作为AlarmBroadcastReceiver（在manifest中注册）的回调，
 * 处理在线上报、未成年人游戏时长提示和休息时间提示
 */
public class UnderAgeHelper implements AlarmBroadcastReceiver.UnderAgeCallback {

    // 服务器返回的realname为"1"表示该账号已实名认证
    private static final String REALNAME_VERIFIED = "1";

    private Activity activity;
    private String uid = "";
    private final AlivePresenter alivePresenter = new AlivePresenter();

    public UnderAgeHelper(Activity activity) {
        this.activity = activity;
        // 回调是静态保存的，manifest中注册的receiver收到广播时会调用这里
        new AlarmBroadcastReceiver().setIAlarmBroadcastReceiver(this);
    }

    /**
     * 玩家未实名认证时显示实名认证框，结束后回调；已认证时直接回调
     *
     * @param isForce true时只能完成认证才能继续（隐藏"暂不认证"和关闭按钮）
     */
    public void requestShowUnderAgeView(String uid, final UnderAgeCallback callback, boolean isForce) {
        this.uid = uid;
        if (REALNAME_VERIFIED.equals(Constants.realName)) {
            callback.isLoginLimit(false);
            return;
        }
        IdCertificationView certificationView = new IdCertificationView(activity);
        certificationView.setiLoginUnderAge(new CertificationListener() {
            @Override
            public void onSuccess() {
                Constants.realName = REALNAME_VERIFIED;
                callback.isLoginLimit(false);
            }

            @Override
            public void onCancelClick() {
                callback.isLoginLimit(true);
            }
        });
        if (isForce) {
            certificationView.setForceView();
        }
    }

    /**
     * 上报玩家仍在线
     */
    @Override
    public void sendAlive() {
        alivePresenter.sendAlive(uid);
    }

    /**
     * 未成年人游戏时长已到
     */
    @Override
    public void showUnderAgeDialog() {
        showExitDialog("nto_sh_underage_time_tip");
    }

    /**
     * 未成年人休息时间
     */
    @Override
    public void showSleepDialog() {
        showExitDialog("nto_sh_underage_sleep_tip");
    }

    private void showExitDialog(String tipName) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtil.getStringId(activity, tipName))
                .setCancelable(false)
                .setPositiveButton(ResourceUtil.getStringId(activity, "nto_sh_underage_exit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                        System.exit(0);
                    }
                })
                .show();
    }

    private static class AlivePresenter extends BasePresenter<BaseView> {

        void sendAlive(String uid) {
            ApiRequest request = new ApiRequest("user/alive");
            request.addRequestFormParam("param", ParamsUtil.getDecodeParams(new String[]{Constants.gameId, uid, Constants.tokenId}));
            sendRequest(request);
        }
    }
}
