/*
 * Shows the account-and-password login dialog, prefilled from the "deepsea_self" preferences, and
 * sends the entered pair to RegistPresenter.userLogin when the enter button is tapped. The
 * presenter answers through receiveUserLogin. On code 0 it fills the shared Constants login
 * fields, may open the notice dialog and waits for UnderAgeHelper. It then reports to the game's
 * SDKCallback, saves the account for the next prefill and closes. The other links open the
 * register, password recovery or customer service dialogs, and the back key goes through
 * SDKEntry.exitGame.
 */
package qs921.deepsea.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import deepsea.register.PhoneRegisterCallback;
import deepsea.register.RegistPresenter;
import deepsea.register.RegistView;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.sdk.callback.ExitCallback;
import qs921.deepsea.underage.UnderAgeCallback;
import qs921.deepsea.underage.UnderAgeHelper;
import qs921.deepsea.usercenter.dialog.FindPwdView;
import qs921.deepsea.usercenter.dialog.KFServiceView;
import qs921.deepsea.usercenter.dialog.LbContentView;
import qs921.deepsea.usercenter.dialog.PwdErrorView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ViewHolder;
import sdk.deepsea.base.BaseDialog;

/**
 * 账号登录
 */
public class LoginView extends BaseDialog<PhoneRegisterCallback, RegistPresenter>
        implements View.OnClickListener, PhoneRegisterCallback {

    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * Copied from the field when the enter button is tapped. The password reported to the game and
     * saved after success is therefore the one the server checked, even if the field is edited
     * while the request runs.
     */
    private String password;
    // 登录失败的次数，满3次提示找回密码
    private int loginFailCount = 0;
    /**
     * Created in onConvertView and used in receiveUserLogin, so the view must be built before a
     * login answer arrives.
     */
    private UnderAgeHelper underAgeHelper;

    public LoginView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected RegistPresenter createPresenter() {
        return new RegistPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_login_dialog");
    }

    @Override
    protected void onConvertView(ViewHolder holder) {
        accountEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "login_account_edit"));
        passwordEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "login_pwd_edit"));
        // 填入最近登录（或注册）的账号密码
        accountEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username"));
        passwordEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea_self", "password"));
        // All four click targets route to onClick, which tells them apart by view id.
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "login_enter_btn"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "tv_login_regist"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "tv_login_find_pwd"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "tv_login_kf"), this);
        if (!Constants.showLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }

        // Back-key cancel and outside-touch cancel are both off, so those gestures do not dismiss
        // the dialog; the key listener below handles the back key instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() { // 返回键：询问是否退出游戏
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up event acts, so one press opens one exit dialog. Returning true
                // consumes it, while the key-down and other keys return false and keep default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {
                        @Override
                        public void onExit(boolean isExit) {
                            if (isExit) {
                                // Confirming exit closes this dialog, then System.exit(0) ends the
                                // whole process; cancelling leaves the login dialog showing.
                                dismissDiglogView();
                                System.exit(0);
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        underAgeHelper = new UnderAgeHelper((Activity) getViewContext());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name through ResourceUtil on each click and compared with the
        // clicked view's id.
        if (id == ResourceUtil.getId(getViewContext(), "login_enter_btn")) {
            password = passwordEdit.getEditableText().toString();
            presenter.userLogin(getViewContext(), accountEdit.getEditableText().toString(), password);
        } else if (id == ResourceUtil.getId(getViewContext(), "tv_login_regist")) {
            // Opening the register dialog closes this one; the password recovery and customer
            // service dialogs below open on top and leave it in place.
            DialogManager.getInstance().startDialogView(getViewContext(), RegistView.class);
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "tv_login_find_pwd")) {
            DialogManager.getInstance().startDialogView(getViewContext(), FindPwdView.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "tv_login_kf")) {
            DialogManager.getInstance().startDialogView(getViewContext(), KFServiceView.class);
        }
    }

    @Override
    public void receiveUserLogin(final int code, String msg) {
        Logger.i("receiveUserLogin==code==" + code + "===response==" + msg);
        // Code 0 is success, -1 counts toward the recovery prompt and -2 means an empty field; any
        // other code is a failure passed on to the game.
        if (code == 0) {
            try {
                JSONObject object = new JSONObject(msg);
                // getString and getInt throw JSONException when uid, tokenid, uname or brn_time is
                // missing. The catch only prints the trace, so the game gets no callback and the
                // dialog stays open, while any Constants set before the missing key keep their new
                // values. A missing realname becomes an empty string through optString.
                final String uid = object.getString("uid");
                // The login time is the device clock in milliseconds as a decimal string, not a
                // value from the server.
                final String timestamp = System.currentTimeMillis() + "";
                final String tokenId = object.getString("tokenid");
                final String uname = object.getString("uname");
                Constants.realName = object.optString("realname");
                Constants.userName = uname;
                Constants.uid = uid;
                Constants.tokenId = tokenId;
                Constants.bornTime = object.getInt("brn_time");

                // 玩家登陆后需要弹出公告
                if (!Constants.lbContent.equals("")) {
                    DialogManager.getInstance().startDialogView(getViewContext(), LbContentView.class);
                }
                // 未成年人限制检查
                underAgeHelper.requestShowUnderAgeView(Constants.uid, new UnderAgeCallback() {
                    @Override
                    public void isLoginLimit(boolean isLimit) {
                        LoginResult loginResult = new LoginResult(uid, timestamp, tokenId, uname);
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, loginResult, password);
                        SDKEntry.getSdkInstance().logined = true;
                        // commit writes synchronously, so the saved uname and password are in
                        // place before the dialog closes and the next login dialog prefills them.
                        SharedPreferences.Editor editor = getViewContext().getSharedPreferences("deepsea_self", Context.MODE_PRIVATE).edit();
                        editor.putString("username", uname);
                        editor.putString("password", password);
                        editor.putString("isPush", "true");
                        editor.commit();
                        dismissDiglogView();
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == -1) {
            // Only -1 results are counted and success does not reset the count. After three -1
            // answers the third opens PwdErrorView, shows the toast and sets the count back to 0,
            // so the sixth opens it again.
            loginFailCount++;
            if (loginFailCount == 3) {
                // 重置失败次数
                loginFailCount = 0;
                DialogManager.getInstance().startDialogView(getViewContext(), PwdErrorView.class);
            }
            showToastRes("nto_shsdk_account_login_error");
        } else if (code == -2) {
            // 账户密码不能为空
            showToastRes("nto_shsdk_account_pwd_login_null");
        } else {
            showToastRes("nto_shsdk_login_fail");
            // Only these other codes reach the game's callback on failure, with an empty
            // LoginResult and the server message in place of the password; -1 and -2 only show a
            // toast.
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, new LoginResult(), msg);
            SDKEntry.getSdkInstance().logined = false;
        }
    }

    // 本对话框只用于登录，不会收到手机注册的结果
    @Override
    public void receiveUserGetRegistCode(int code, String response) {
    }

    @Override
    public void receiveUserPhoneRegist(int code, String response) {
    }

    @Override
    public void receiveUserPhoneSetPwd(int code, String response) {
    }
}
