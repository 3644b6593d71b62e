/*
 * Runs the real-name and minor checks after login, then handles the alarms those checks set.
 * requestShowUnderAgeView finishes at once for an account already marked verified. Otherwise it
 * builds the ID certification view, whose success or cancel leads to finishCheck. finishCheck
 * clears the three alarms, sets them again only for a minor according to Constants.bornTime, may
 * start an account-info request that ends in a bind-phone tip, and then reports the limit flag.
 * The alarm callbacks sendAlive, showUnderAgeDialog and showSleepDialog act on whichever Activity
 * is still alive. State is shared through Constants (realName, bornTime, userName, tokenId) and
 * the local user table.
 */
package qs921.deepsea.underage;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

import qs921.deepsea.certification.BandTipDialog;
import qs921.deepsea.certification.CertificationListener;
import qs921.deepsea.certification.IdCertificationView;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.timeBroadcast.AlarmBroadcastReceiver;
import qs921.deepsea.usercenter.UserInfoPresenter;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.ResourceUtil;

/**
 * 防沉迷：登录后让未实名认证的玩家做实名认证，之后给未成年人定好三个提醒，给未绑定手机的玩家弹出绑定手机提醒；
 * 同时作为AlarmBroadcastReceiver（在manifest中注册）的回调，处理在线上报、未成年人游戏时长提示和休息时间提示
 */
public class UnderAgeHelper implements AlarmBroadcastReceiver.UnderAgeCallback {

    // 服务器返回的realname为"1"表示该账号已实名认证
    private static final String REALNAME_VERIFIED = "1";
    // 未成年人每次登录可玩的时长、在线上报的间隔
    private static final long PLAY_MILLIS = 90 * 60 * 1000L;
    /**
     * Used as both the first delay and the repeat period of the online report, so the first report
     * comes five minutes after login.
     */
    private static final long ALIVE_MILLIS = 5 * 60 * 1000L;
    // 选"下次再说"后隔一天再提醒绑定手机（restime以秒记）
    private static final long BIND_TIP_INTERVAL_SECONDS = 24 * 60 * 60;

    /**
     * Context for alarms, the database and the info request; dialogs fall back from it when it is
     * finishing, see liveActivity.
     */
    private Activity activity;

    public UnderAgeHelper(Activity activity) {
        this.activity = activity;
        // 回调是静态保存的，manifest中注册的receiver收到广播时会调用这里
        new AlarmBroadcastReceiver().setUnderAgeCallback(this);
    }

    /**
     * 玩家未实名认证时显示实名认证框，结束后回调；已认证时直接回调
     *
     * @param isForce true时只能完成认证才能继续（隐藏"暂不认证"和关闭按钮）
     */
    public void requestShowUnderAgeView(String uid, final UnderAgeCallback callback, boolean isForce) {
        // A verified account skips the view but still goes through finishCheck, so its alarms and
        // bind-phone tip are handled the same way.
        if (REALNAME_VERIFIED.equals(Constants.realName)) {
            finishCheck(callback, false);
            return;
        }
        IdCertificationView certificationView = new IdCertificationView(activity) {
            @Override
            public void receiveUserReqCertification(int code, String message) {
                // 认证成功的结果带出生日期（yyyyMMdd），用于判断是否未成年
                if (code == presenter.RESULT_CODE_REQ_SUCCESS) {
                    try {
                        // optInt gives 0 when brn_time is absent, and 0 makes scheduleAlarms treat
                        // the player as not a minor; a parse failure leaves the previous bornTime
                        // in place.
                        Constants.bornTime = new JSONObject(message).optInt("brn_time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                super.receiveUserReqCertification(code, message);
            }
        };
        certificationView.setCertificationListener(new CertificationListener() {
            @Override
            public void onSuccess() {
                // Marking the account verified in memory makes a later call in this process take
                // the shortcut at the top.
                Constants.realName = REALNAME_VERIFIED;
                finishCheck(callback, false);
            }

            @Override
            public void onCancelClick() {
                // Declining certification still runs finishCheck and reports true (login limited)
                // to the caller.
                finishCheck(callback, true);
            }
        });
        if (isForce) {
            certificationView.setForceView();
        }
    }

    private void finishCheck(UnderAgeCallback callback, boolean isLoginLimit) {
        // Runs on every finish, verified or not, so the previous player's alarms are cleared even
        // when no new ones are set.
        scheduleAlarms();
        if (shouldRemindBindPhone()) {
            new UserInfoPresenter() {
                @Override
                protected void onRequestResult(String url, int result, String msg, String extend) {
                    try {
                        // A non-zero result or a finishing Activity shows nothing; a missing
                        // bPhoneBind reads as false through optBoolean, so the tip is shown.
                        if (result == 0 && !new JSONObject(msg).optBoolean("bPhoneBind") && !liveActivity().isFinishing()) {
                            new BandTipDialog.Builder(liveActivity()).Create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.requestUserInfo(activity, Constants.tokenId);
        }
        // Reached once the request has been started; the caller learns nothing about the
        // bind-phone outcome.
        callback.isLoginLimit(isLoginLimit);
    }

    /**
     * 未成年人（Constants.bornTime为yyyyMMdd的出生日期，未满18岁）：定时上报在线，游戏时长用完时和22点起提示休息
     */
    private void scheduleAlarms() {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // 只留下刚登录的玩家的提醒：先取消之前的玩家定好的三个
        for (String action : new String[]{"underAgeAlive", "underAgeDialog", "underAgeSleepTime"}) {
            // cancel matches by Intent.filterEquals (action and target class), so a PendingIntent
            // built here with the same action removes the earlier alarm.
            alarmManager.cancel(alarmIntent(action));
        }
        Calendar now = Calendar.getInstance();
        // Packs today as yyyyMMdd so that it can be compared with bornTime by subtraction.
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        // Year sits at ×10000, so the difference reaches 180000 exactly on the 18th birthday; one
        // day before, with the same year offset, it is 179999 and the player counts as a minor.
        if (Constants.bornTime <= 0 || today - Constants.bornTime >= 180000) {
            return;
        }
        long nowMillis = now.getTimeInMillis();
        // First report five minutes after login, then every five minutes until the next
        // finishCheck cancels it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nowMillis + ALIVE_MILLIS, ALIVE_MILLIS, alarmIntent("underAgeAlive"));
        // One-shot alarm, fired once 90 minutes after this login.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nowMillis + PLAY_MILLIS, alarmIntent("underAgeDialog"));
        // 22点至次日8点之间登录时立即提示
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // From 08:00 to 21:59 the alarm moves to 22:00:00 today; otherwise now is left as it is,
        // so the alarm fires at once. For example, a 15:30 login gets 22:00, and a 23:10 or 07:00
        // login fires immediately.
        if (hour >= 8 && hour < 22) {
            now.set(Calendar.HOUR_OF_DAY, 22);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), alarmIntent("underAgeSleepTime"));
    }

    private PendingIntent alarmIntent(String action) {
        Intent intent = new Intent(action).setClass(activity, AlarmBroadcastReceiver.class);
        // All three use request code 0, so the action alone keeps the alarms apart.
        return PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 本地账号表中该玩家没选过"不再提醒"（logincount为-1），一天内也没选过"下次再说"（restime）；
     * 表中还没有该账号时先记下它，提醒框的选择才能保存
     */
    private boolean shouldRemindBindPhone() {
        DatabaseHelper helper = new DatabaseHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Keyed by Constants.userName; column 0 is restime and column 1 is logincount, as read
            // below.
            Cursor cursor = db.rawQuery("select restime, logincount from user where name = ?", new String[]{Constants.userName});
            try {
                if (!cursor.moveToFirst()) {
                    // An unseen account is stored with time in milliseconds, logincount 0 and
                    // restime unset, and the tip is due.
                    db.execSQL("insert into user(name, time, logincount) values(?, ?, 0)",
                            new Object[]{Constants.userName, String.valueOf(System.currentTimeMillis())});
                    return true;
                }
                // restime is compared in seconds: 3600 seconds after a "later" choice gives 3600 <
                // 86400, so there is no tip; logincount -1 blocks the tip for good.
                return cursor.getInt(1) != -1
                        && System.currentTimeMillis() / 1000 - cursor.getLong(0) >= BIND_TIP_INTERVAL_SECONDS;
            } finally {
                cursor.close();
            }
        } finally {
            // Closing the helper also closes db.
            helper.close();
        }
    }

    /**
     * 认证之后的提示显示在仍在的Activity上：传入的Activity（如SecondUi登录后）已关闭时，用游戏在SDKEntry.init时传入的Activity
     */
    private Activity liveActivity() {
        // Falls back only when activity is finishing; the fallback may itself be finishing, which
        // showExitDialog checks.
        return activity.isFinishing() ? SDKEntry.getSdkInstance().getActivity() : activity;
    }

    /**
     * 上报玩家仍在线：用玩家的登录凭证请求一次账号信息
     */
    @Override
    public void sendAlive() {
        new UserInfoPresenter().requestUserInfo(liveActivity(), Constants.tokenId);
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
        final Activity activity = liveActivity();
        // Also covers the fallback Activity: if it too is finishing, no dialog is shown.
        if (activity.isFinishing()) {
            return;
        }
        // Not cancelable and with only the exit button, so back presses and outside taps cannot
        // dismiss it.
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtil.getStringId(activity, tipName))
                .setCancelable(false)
                .setPositiveButton(ResourceUtil.getStringId(activity, "nto_sh_underage_exit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                        // finish alone would leave the process running; exit(0) ends it so that
                        // the game cannot continue.
                        System.exit(0);
                    }
                })
                .show();
    }
}
