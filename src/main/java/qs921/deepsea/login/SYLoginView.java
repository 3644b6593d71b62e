/*
 * Login dialog with the same fields, links and back-key exit flow as LoginView, but placed near
 * the top of the screen and opening the SY register and password recovery dialogs. On a code 0
 * answer it fills the shared Constants login fields and may show the notice dialog. It then
 * reports to the game's SDKCallback at once, with no under-age check, and records accounts whose
 * realname is "1" in the local user table. Finally it saves the account to the "deepsea_self"
 * preferences and closes. Failure codes are handled as in LoginView.
 */
package qs921.deepsea.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import deepsea.register.PhoneRegisterCallback;
import deepsea.register.RegistPresenter;
import deepsea.register.SYRegistView;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.sdk.callback.ExitCallback;
import qs921.deepsea.usercenter.dialog.KFServiceView;
import qs921.deepsea.usercenter.dialog.LbContentView;
import qs921.deepsea.usercenter.dialog.PwdErrorView;
import qs921.deepsea.usercenter.dialog.SYFindPwdView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ViewHolder;
import sdk.deepsea.base.BaseDialog;

/**
 * 账号登录（SY样式，显示在屏幕上方）
 */
public class SYLoginView extends BaseDialog<PhoneRegisterCallback, RegistPresenter>
        implements View.OnClickListener, PhoneRegisterCallback {

    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * Taken from the field at tap time, so the password reported to the game, hashed into the user
     * table and saved to preferences is the one the server checked.
     */
    private String password;
    /**
     * 游戏登录错误次数，满3次提示找回密码
     */
    private int errorTimes = 0;

    public SYLoginView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected RegistPresenter createPresenter() {
        return new RegistPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sy_sh_login_dialog");
    }

    @Override
    protected void onConvertView(ViewHolder holder) {
        Window window = holder.getWindow();
        // With gravity TOP, wlp.y is an offset down from the top edge: landscape uses 10% of the
        // display height and portrait uses 20%. A 1080-pixel landscape height gives y = 108, and a
        // 1920-pixel portrait height gives 384. Any other orientation value leaves y as the window
        // had it.
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams wlp = window.getAttributes();
        Display display = ((Activity) getViewContext()).getWindowManager().getDefaultDisplay();
        int orientation = getViewContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            wlp.y = (int) (display.getHeight() * 0.1);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            wlp.y = (int) (display.getHeight() * 0.2);
        }
        // The changed params take effect only once they are written back to the window.
        window.setAttributes(wlp);

        accountEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "login_account_edit"));
        passwordEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "login_pwd_edit"));
        // 填入最近登录（或注册）的账号密码
        accountEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username"));
        passwordEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea_self", "password"));
        // All four click targets go to onClick, which matches them by view id.
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "login_enter_btn"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "tv_login_regist"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "tv_login_find_pwd"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "tv_login_kf"), this);
        if (!Constants.showLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }

        // Outside touches and the default back cancel are off; the key listener below turns the
        // back key into the exit prompt instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() { // 返回键：询问是否退出游戏
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts on key-up only, so one press opens one exit dialog; returning true consumes
                // that event, while other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {
                        @Override
                        public void onExit(boolean isExit) {
                            if (isExit) {
                                // Confirming exit closes the dialog and ends the process with
                                // System.exit(0); cancelling keeps the login dialog.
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
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(getViewContext(), "login_enter_btn")) {
            password = passwordEdit.getEditableText().toString();
            presenter.userLogin(getViewContext(), accountEdit.getEditableText().toString(), password);
        } else if (id == ResourceUtil.getId(getViewContext(), "tv_login_regist")) {
            // The SY register dialog replaces this one, while password recovery and customer
            // service open over it.
            DialogManager.getInstance().startDialogView(getViewContext(), SYRegistView.class);
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "tv_login_find_pwd")) {
            DialogManager.getInstance().startDialogView(getViewContext(), SYFindPwdView.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "tv_login_kf")) {
            DialogManager.getInstance().startDialogView(getViewContext(), KFServiceView.class);
        }
    }

    @Override
    public void receiveUserLogin(int code, String info) {
        Logger.i("receiveUserLogin==code==" + code + "===response==" + info);
        if (code == 0) {
            try {
                JSONObject obj = new JSONObject(info);
                // A missing uid, tokenid, uname or brn_time makes these getters throw
                // JSONException. The catch only prints it, so no callback, save or close happens,
                // though Constants assigned before the missing key keep their values. A missing
                // realname becomes an empty string.
                String uid = obj.getString("uid");
                // Device clock in milliseconds as text; it is both reported in LoginResult and
                // stored in the table's time column.
                String loginTime = System.currentTimeMillis() + "";
                String tokenid = obj.getString("tokenid");
                String uname = obj.getString("uname");
                Constants.realName = obj.optString("realname");
                Constants.userName = uname;
                Constants.uid = uid;
                Constants.tokenId = tokenid;
                Constants.bornTime = obj.getInt("brn_time");
                if (!Constants.lbContent.equals("")) {
                    DialogManager.getInstance().startDialogView(getViewContext(), LbContentView.class);
                }
                LoginResult result = new LoginResult(uid, loginTime, tokenid, uname);
                // The game is told of the login before the local table and preferences are
                // written, so code in onLoginCallback cannot yet read the new prefill values.
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, result, password);

                // 已实名的账号记入本地账号表（realname为-99）
                if (Constants.realName.equals("1")) {
                    DatabaseHelper helper = new DatabaseHelper(getViewContext());
                    SQLiteDatabase db = helper.getWritableDatabase();
                    try {
                        db.execSQL("delete from user where name = ?", new Object[]{uname});
                        db.execSQL("insert into user(name,pwd,time,realname) values(?,?,?,'-99')",
                                new Object[]{uname, DatabaseHelper.hashPwd(password), loginTime});
                    } finally {
                        // The helper is closed even when a statement fails.
                        helper.close();
                    }
                }

                SDKEntry.getSdkInstance().logined = true;

                // commit writes synchronously, so the next login dialog prefills this account even
                // if it opens right after the dismiss.
                SharedPreferences.Editor edit = getViewContext().getSharedPreferences("deepsea_self", Context.MODE_PRIVATE).edit();
                edit.putString("username", uname);
                edit.putString("password", password);
                edit.putString("isPush", "true");
                edit.commit();
                dismissDiglogView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == -1) {
            // Only -1 counts and success never resets the count: the third -1 answer opens
            // PwdErrorView and resets to 0, so the sixth opens it again.
            errorTimes++;
            if (errorTimes == 3) {
                errorTimes = 0;
                DialogManager.getInstance().startDialogView(getViewContext(), PwdErrorView.class);
            }
            showToastRes("nto_shsdk_account_login_error");
        } else if (code == -2) { // 用户名或者密码为空
            showToastRes("nto_shsdk_account_pwd_login_null");
        } else {
            showToastRes("nto_shsdk_login_fail");
            // Codes other than 0, -1 and -2 are the only failures passed to the game, with an
            // empty LoginResult and the server's text in place of the password.
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, new LoginResult(), info);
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
