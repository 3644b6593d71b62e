/*
 * Phone-number registration dialog that takes a user from requesting an SMS code to a finished
 * login. The get-code button asks the presenter for a code, and a success reply starts a 60-second
 * countdown on that button. While the dialog waits for a code, an SMS observer can fill in the
 * code field. The enter button sends the phone number and code; a success reply yields a token,
 * which leads to setting the password and then logging in, with each step answered by one of the
 * receive callbacks. The fields phoneNumber, password and token carry values between these
 * asynchronous steps, so each step depends on the previous one having stored them.
 */
package deepsea.register;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.deepsea.base.BaseDialog;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.login.LoginResult;
import qs921.deepsea.login.SYLoginView;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.sdk.callback.ExitCallback;
import qs921.deepsea.usercenter.dialog.LbContentView;
import qs921.deepsea.usercenter.dialog.PwdErrorView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.SmsContentObserver;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.widget.ViewHolder;

/**
 * 手机号码注册界面
 *
 */
public class SYPhoneRegistView extends BaseDialog<PhoneRegisterCallback, RegistPresenter> implements View.OnClickListener, PhoneRegisterCallback {

    /**
     * 设置密码的复用
     */
    private EditText passwordEdit;
    /**
     * 手机注册页中用于输入手机号的EditText
     */
    private EditText phoneEdit;
    /**
     * 手机注册页中用于输入验证码的EditText
     */
    private EditText smsCodeEdit;
    /**
     * 手机注册页中用于重新获取验证码的Button
     */
    private Button getCodeButton;
    /**
     * 是否正在等待短信验证码
     */
    private boolean isWaitingForSmsCode = false;
    /**
     * 手机注册页中用于同意注册条款的CheckBox
     */
    private CheckBox cbAgree;

    /**
     * 定义验证码获取所需的总时长
     */
    private long millisInFuture = 60000;
    /**
     * 定义验证码获取所需的时间间隔
     */
    private long countDownInterval = 1000;
    /**
     * 游戏服务器返回的token
     */
    private String token;
    /**
     * 用户在输入框中填入的手机号
     */
    private String phoneNumber;
    /**
     * 游戏的登录密码
     */
    private String password;
    /**
     * 用户在输入框中填入的手机验证码
     */
    private String smsCode;

    /**
     * 验证码计时器
     */
    private CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
        // Integer division truncates the remaining time to whole seconds, so 59500 ms left is
        // shown as "59s".
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null) {
                    getCodeButton.setText(millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs when the 60 seconds elapse and is also called directly by stopCountDown; both
        // re-enable the button and restore its get-code label.
        @Override
        public void onFinish() {
            try {
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "nto_sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 游戏登录错误次数
     */
    private int errorTimes = 0;

    /**
     * The dialog takes its theme from the style resource looked up by name, so that style must
     * exist in the host app's resources.
     */
    public SYPhoneRegistView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected RegistPresenter createPresenter() {
        return new RegistPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sy_sh_regist_phone_dialog");
    }

    /**
     * Called with the inflated layout; it places the window, binds the widgets and listeners,
     * starts SMS watching, and blocks cancel so that only the back-key handler can leave the
     * dialog.
     */
    @Override
    protected void onConvertView(final ViewHolder holder) {

        Window window = holder.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The view context is cast to Activity, so this dialog must be built from an Activity
        // context or the cast throws.
        Display display = ((Activity) getViewContext()).getWindowManager().getDefaultDisplay();// 首先得到需要获取窗口大小的这个Activity的WindowManager，
        // With top gravity, y is the offset from the top edge: a 1080-pixel-high landscape display
        // gives y = 108, and a 1920-pixel-high portrait display gives 384. Any other orientation
        // keeps the theme's default y.
        if (getViewContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            wlp.y = (int) (display.getHeight() * 0.1);
        } else if (getViewContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            wlp.y = (int) (display.getHeight() * 0.2);
        }
        window.setAttributes(wlp);

        passwordEdit = ((EditText) holder.getView(ResourceUtil.getId(getViewContext(), "reg_pwd_edit")));
        phoneEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "reg_phone_edit"));
        smsCodeEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "reg_code_edit"));
        getCodeButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "get_regist_code"));
        TextView agreeTerms = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "tv_agree"));
        cbAgree = (CheckBox) holder.getView(ResourceUtil.getId(getViewContext(), "checkbox"));

        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "reg_phone_back_btn"), this);
        holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "enter_btn"), this);
        agreeTerms.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        //判断是否需要隐藏服务协议（当开关打开时，显示）
        if (!Constants.showRegisterAgreement) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "rl_register_agree"));
        }

        String content = agreeTerms.getText().toString();
        SpannableString spannableString = new SpannableString(content);
        // Only the characters from index 2 to the end get the link colour, so the agreement text
        // needs at least two characters or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2585f3")),
                2,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeTerms.setText(spannableString);     //必须调用才有样式效果

        // 添加短信验证码监听
        SmsContentObserver smsObserver = new SmsContentObserver(getViewContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The code is accepted only after a successful get-code reply has set the waiting
                // flag. The flag is cleared after the first fill, so later messages do not
                // overwrite what the user has.
                if (msg.what == SmsContentObserver.MSG_SMS_CODE && isWaitingForSmsCode) {
                    // msg中存有从短信中获得的验证码
                    String code = msg.obj.toString();
                    smsCodeEdit.setText(code);
                    isWaitingForSmsCode = false;
                }
            }
        });

        Uri smsUri = Uri.parse("content://sms");
        getViewContext().getContentResolver().registerContentObserver(smsUri, true, smsObserver);
        // The observer is unregistered when the dialog is dismissed, so it does not keep watching
        // the SMS provider after this view closes.
        smsObserver.unregisterOnDismiss(holder);

        // Back presses and outside taps cannot close the dialog; back is instead sent to the exit
        // flow below.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Reacting only on ACTION_UP handles each press once, and returning true consumes
                // it. The process is killed only if the exit callback confirms with true;
                // otherwise the dialog stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {

                        @Override
                        public void onExit(boolean isExit) {
                            if (isExit) {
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

    /**
     * Code 0 starts the countdown and marks that an SMS code is expected. Code -4 shows the
     * server's own message, code -1 shows a generic failure, and any other code does nothing
     * visible.
     */
    @Override
    public void receiveUserGetRegistCode(int code, String info) {

        Logger.i("receiveUserGetRegistCode==code==" + code + "===response==" + info);
        if (code == 0) {
            isWaitingForSmsCode = true;
            getCodeButton.setEnabled(false);
            // The label is set to match the 60000 ms duration at once, because the first onTick
            // may not have fired yet.
            getCodeButton.setText("60s");
            countDownTimer.start();
        } else if (code == -4) {
            ToastUtil.show(getViewContext(), info);
        } else if (code == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_get_phone_code_fail")));
        }
    }

    /**
     * On success, info carries the token needed to finish registration. The password is read from
     * its field at this point, not when enter was pressed, so an edit made in between is what gets
     * submitted.
     */
    @Override
    public void receiveUserPhoneRegist(int code, String info) {
        Logger.i("receiveUserPhoneRegist==code==" + code + "===response==" + info);
        if (code == 0) {
            token = info;
            // Resets the get-code button, since no further code is needed once the phone number is
            // verified.
            stopCountDown();
            password = passwordEdit.getEditableText().toString();
            presenter.userPhoneFinishRegist(getViewContext(), phoneNumber, password, token);
        } else if (code == -7) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_phone_has_band")));
        } else if (code == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_account_has_band")));
        } else if (code == -4) {
            ToastUtil.show(getViewContext(), info);
        } else {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_input_phone_code_fail")));
        }
    }

    /**
     * On success, info is JSON holding the assigned user name. The name and password are cached, a
     * local user row is added with a hashed password and a login count of 0, and then a login is
     * started with the same credentials.
     */
    @Override
    public void receiveUserPhoneSetPwd(int code, String info) {

        try {

            Logger.i("receiveUserPhoneSetPwd==code==" + code + "===response==" + info);
            if (code == 0) {
                JSONObject json = new JSONObject(info);
                String uname = json.getString("uname");

                //保存用户名和密码到本地缓存
                SharedPreferences.Editor edit = getViewContext().getSharedPreferences("deepsea_self", Context.MODE_PRIVATE).edit();
                edit.putString("username", uname);
                edit.putString("password", password);
                edit.commit();

                String nowTime = System.currentTimeMillis() + "";
                // Both timestamp columns get the same current time in milliseconds. escapeSql
                // doubles any single quote, so the name O'Neil is stored as O''Neil inside the
                // literal.
                new DatabaseHelper(getViewContext()).excuteSql("insert into user(name,pwd,time,restime,logincount) values('" + escapeSql(uname) + "','" + escapeSql(DatabaseHelper.hashPwd(password)) + "','" + nowTime + "','" + nowTime + "',0)");

                //注册成功，直接调用登录接口进行登录
                presenter.userLogin(getViewContext(), uname, password);

            } else if (code == -4) {
                ToastUtil.show(getViewContext(), info);
            } else if (code == -99) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_sh_register_fail_tip")));
            }

        } catch (JSONException e) {
            // Reached when the reply is not valid JSON or lacks "uname"; neither the cache write
            // nor the login is attempted.
            ToastUtil.show(getViewContext(), "注册失败！error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * On code 0 the reply JSON fills the shared session values in Constants. getString and getInt
     * throw if uid, tokenid, uname or brn_time is missing; the catch then leaves the dialog open
     * and sends no SDK callback.
     */
    @Override
    public void receiveUserLogin(int code, String info) {
        Logger.i("receiveUserLogin==code==" + code + "===response==" + info);
        if (code == 0) {
            try {
                JSONObject obj = new JSONObject(info);
                String uid = obj.getString("uid");
                String loginTime = System.currentTimeMillis() + "";
                String tokenid = obj.getString("tokenid");
                String uname = obj.getString("uname");
                Constants.realName = obj.optString("realname");
                Constants.userName = uname;

                Constants.uid = uid;
                Constants.tokenId = tokenid;
                Constants.bornTime = obj.getInt("brn_time");
                // Constants.lbContent must be non-null here; any non-empty content opens its own
                // dialog before the login result is reported.
                if (!Constants.lbContent.equals("")) {
                    DialogManager.getInstance().startDialogView(getViewContext(), LbContentView.class);
                }
                LoginResult result = new LoginResult(uid, loginTime, tokenid, uname);
                // The login result passed to the SDK callback carries the password kept from
                // registration.
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, result, password);

                // 已实名的账号记入本地账号表（realname为-99）
                if (Constants.realName.equals("1")) {
                    String deleteSql = "delete from user where name = '" + escapeSql(uname) + "'";
                    String insertSql = "insert into user(name,pwd,time,realname) values('" + escapeSql(uname) + "','" + escapeSql(DatabaseHelper.hashPwd(password)) + "','" + loginTime + "','-99')";
                    DatabaseHelper helper = new DatabaseHelper(getViewContext());
                    helper.excuteSql(deleteSql);
                    helper.excuteSql(insertSql);
                }

                SDKEntry.getSdkInstance().logined = true;

                SharedPreferences.Editor edit = getViewContext().getSharedPreferences("deepsea_self", Context.MODE_PRIVATE).edit();
                edit.putString("username", uname);
                edit.putString("password", password);
                edit.putString("isPush", "true");
                edit.commit();

                Log.i("SHLog", "密码有没有正确" + uname);
                dismissDiglogView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == -1) {
            // Consecutive -1 replies are counted. The first and second show only a toast, while
            // the third also opens the password-error dialog and resets the count to 0.
            errorTimes++;
            if (errorTimes == 3) {
                errorTimes = 0;
                DialogManager.getInstance().startDialogView(getViewContext(), PwdErrorView.class);
            }
            showToastRes("nto_shsdk_account_login_error");
        } else if (code == -2) { // 用户名或者密码为空，通知用户要进行填写
            showToastRes("nto_shsdk_account_pwd_login_null");
        } else {
            // Unlisted codes report failure to the SDK with an empty LoginResult and the server
            // info, and clear the logged-in flag; codes -1 and -2 leave both the callback and the
            // flag as they are.
            showToastRes("nto_shsdk_login_fail");
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, new LoginResult(), info);
            SDKEntry.getSdkInstance().logined = false;
        }
    }

    /**
     * Each branch compares the clicked view's id against an id looked up by resource name, so
     * those names must match the layout.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(getViewContext(), "reg_phone_back_btn")) {
            //返回到登录的时候  要将验证码刷新时间重置
            stopCountDown();
            DialogManager.getInstance().startDialogView(getViewContext(), SYLoginView.class);
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "get_regist_code")) {
            //获取验证码按钮点击
            presenter.userGetRegistCode(getViewContext(), phoneEdit.getEditableText().toString());
        } else if (id == ResourceUtil.getId(getViewContext(), "enter_btn")) {
            Log.i("SHLog", "-Alex--");
            //点击进入游戏
            if (!cbAgree.isChecked()) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_should_agree_regist_terms")));
                return;
            }
            // phoneNumber is kept in a field because the finish-registration call in
            // receiveUserPhoneRegist needs it later.
            phoneNumber = phoneEdit.getEditableText().toString();
            smsCode = smsCodeEdit.getEditableText().toString();
            Log.i("SHLog", phoneNumber + "-Alex--");
            presenter.userPhoneRegist(getViewContext(), phoneNumber, smsCode);

        } else if (id == ResourceUtil.getId(getViewContext(), "tv_agree")) {
            // Opening the terms dialog also resets the countdown and re-enables the get-code
            // button.
            DialogManager.getInstance().startDialogView(getViewContext(), RegisterTermsView.class);
            stopCountDown();
        }

    }

    /**
     * 让计时器停止并销毁
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
