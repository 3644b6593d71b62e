/*
 * Registers an account by phone number and SMS code inside a dialog, then logs in with the new
 * account. A get-code click asks the presenter for a code, and a success result starts a 60-second
 * countdown on the button and lets an SMS observer fill the code field once. The enter click sends
 * phone and code; on success the returned token and the typed password go to the
 * finish-registration request, whose result is saved to preferences and a local user table before
 * a login request. The login result fills static fields in Constants, runs an underage check, and
 * then reports to the SDK login callback and closes the dialog. Presenter results come back
 * through the receive methods, each branching on an integer code where 0 means success.
 */
package deepsea.register;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.deepsea.base.BaseDialog;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.underage.UnderAgeCallback;
import qs921.deepsea.underage.UnderAgeHelper;
import qs921.deepsea.login.LoginResult;
import qs921.deepsea.login.LoginView;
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
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.ViewHolder;

/**
 * 手机注册
 *
 */
public class PhoneRegistView extends BaseDialog<PhoneRegisterCallback, RegistPresenter>
        implements View.OnClickListener, PhoneRegisterCallback {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    /**
     * Captured when the enter button is clicked and reused by receiveUserPhoneRegist for the
     * finish-registration request.
     */
    private String phoneNumber;
    private String smsCode;
    /**
     * Read from the field only after the phone check succeeds, then reused for the saved
     * preferences, the hashed table row and both login reports.
     */
    private String password;
    private ColorButton getCodeButton;

    //是否在等待短信的中
    private boolean waitingForSms = false;
    /**
     * Token from a phone check that returned code 0, passed straight on to userPhoneFinishRegist.
     */
    private String registToken;

    /**
     * These two fields must stay declared above countDownTimer, because field initializers run in
     * order and the timer reads them once when it is built, so later changes to them do not affect
     * it.
     */
    private long countdownTotalMillis = 60 * 1000;
    private long countdownIntervalMillis = 1000;
    //  点击立即注册后登陆失败的次数统计
    private int loginFailCount = 0;
    /**
     * Built once with the dialog; each code-0 reply to a code request restarts this same timer,
     * and resetCountDown stops it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countdownTotalMillis, countdownIntervalMillis) {

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // The null check covers a tick that fires before onConvertView has bound the
                // button; the label is whole seconds left, truncated, so 45 300 ms shows "45s".
                if (getCodeButton != null)
                    getCodeButton.setText(millisUntilFinished / 1000 + "s");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {
            try {
                // Re-enables the button and restores its label. resetCountDown also calls this
                // directly, not only the timer itself.
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "nto_sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private TextView termsText;
    /**
     * Created at the end of onConvertView and used only in receiveUserLogin.
     */
    private UnderAgeHelper underAgeHelper;
    private CheckBox agreeCheckBox;

    private TextView userAgreementText; //用户协议
    private TextView privacyPolicyText; // 隐私协议

    public PhoneRegistView(Context context) {
        // The dialog style is looked up by resource name, as are every layout, view and string
        // used in this class.
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }


    @Override
    protected RegistPresenter createPresenter() {
        return new RegistPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_regist_phone_dialog");
    }

    @Override
    protected void onConvertView(ViewHolder viewHolder) {
        passwordEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_pwd_edit"));
        phoneEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_phone_edit"));
        codeEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_code_edit"));
        getCodeButton = (ColorButton) viewHolder.getView(ResourceUtil.getId(getViewContext(), "get_regist_code"));
        termsText = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "tv_registration_terms"));
        termsText.setOnClickListener(this);
        userAgreementText = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "tv_user_agreement"));
        userAgreementText.setOnClickListener(this);
        privacyPolicyText = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "tv_privacy_policy"));
        privacyPolicyText.setOnClickListener(this);
        agreeCheckBox = (CheckBox) viewHolder.getView(ResourceUtil.getId(getViewContext(), "checkbox"));
        viewHolder.setOnClickListener(ResourceUtil.getId(getViewContext(), "reg_phone_back_btn"), this);
        viewHolder.setOnClickListener(ResourceUtil.getId(getViewContext(), "enter_btn"), this);
        getCodeButton.setOnClickListener(this);
        // Both rows are hidden or left shown by static flags in Constants, read once when the view
        // is bound.
        if(!Constants.showRegisterAgreement){       //注册勾选框
            viewHolder.setInVisible(ResourceUtil.getId(getViewContext(), "rl_register_agree"));
        }
        if(!Constants.showLogo){
            viewHolder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        // Wraps the current terms text in a SpannableStringBuilder with no spans added, so the
        // visible text stays the same.
        String s = termsText.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        termsText.setText(builder);
        SmsContentObserver smsObserver = new SmsContentObserver(getViewContext(),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A code is written only while waitingForSms is set, and the flag is then
                        // cleared, so at most one code is filled in per successful request.
                        if (msg.what == SmsContentObserver.MSG_SMS_CODE) {
                            if (waitingForSms) {
                                String code = msg.obj.toString();
                                codeEdit.setText(code);
                                waitingForSms = false;
                            }
                        }
                    }
                });

        Uri uri = Uri.parse("content://sms");
        // Passing true also reports changes on URIs below the SMS root.
        getViewContext().getContentResolver().registerContentObserver(uri, true, smsObserver);
        smsObserver.unregisterOnDismiss(viewHolder);

        setCancelable(false); // 设置按返回键dialog不消失
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() { // 监听返回键，来实现点击返回键退出游戏
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of the back key is consumed, so one press makes one exit
                // request; any other key event returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {
                        @Override
                        public void onExit(boolean closeGame) {
                            // The dialog closes and the process ends only when the exit callback
                            // reports closeGame; otherwise the dialog stays open.
                            if (closeGame) {
                                dismissDiglogView();
                                System.exit(0);
                            }
                        }
                    });

                    return true;
                } else {
                    //返回false，不会进行拦截
                    return false;
                }
            }
        });
        // Casts the context to Activity, as the back-key handler does, so the dialog must be shown
        // from an Activity.
        underAgeHelper = new UnderAgeHelper((Activity) getViewContext());
    }

    @Override
    public void receiveUserGetRegistCode(int code, String msg) {
        Logger.i("receiveUserGetRegistCode==code==" + code + "===response==" + msg);
        // Code 0 arms SMS auto-fill and the countdown, -4 shows the server's own message, -1 shows
        // a local failure text, and any other code shows nothing.
        if (code == 0) {
            waitingForSms = true;
            getCodeButton.setEnabled(false);
            // Sets the label at once so the button shows a count before the timer's first tick.
            getCodeButton.setText("60s");
            countDownTimer.start();
        } else if (code == -4) {
            ToastUtil.show(getViewContext(), msg);
        } else if (code == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_get_phone_code_fail")));
        }
    }

    @Override
    public void receiveUserPhoneRegist(int code, String msg) {
        Logger.i("receiveUserPhoneRegist==code==" + code + "===response==" + msg);
        // On code 0 the message is the registration token; the countdown is stopped and the button
        // restored before the finish request is sent.
        if (code == 0) {
            registToken = msg;
            resetCountDown();
            password = passwordEdit.getEditableText().toString();
            // 注册成功，手机验证成功，进行注册完成的请求
            presenter.userPhoneFinishRegist(getViewContext(), phoneNumber, password, registToken);
        } else if (code == -7) {
            // -7 and -8 map to two different "already bound" texts, -4 shows the server message,
            // and every other code gets the generic code-failure text.
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_phone_has_band")));
        } else if (code == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_account_has_band")));
        } else if (code == -4) {
            ToastUtil.show(getViewContext(), msg);
        } else {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_input_phone_code_fail")));
        }
    }


    @Override
    public void receiveUserPhoneSetPwd(int code, String msg) {
        try {
            Logger.i("receiveUserPhoneSetPwd==code==" + code + "===response==" + msg);
            // On code 0 the message must be JSON with a "uname" field; if it is missing or the
            // text is not JSON, the catch below shows the error as a toast.
            if (code == 0) {//注册为0
                JSONObject object = new JSONObject(msg);
                String username = object.getString("uname");
                //保存用户名跟密码
                SharedPreferences sp = getViewContext().getSharedPreferences("deepsea_self", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("username", username);
                editor.putString("password", password);
                editor.commit();

                String addTime = System.currentTimeMillis() + "";//注册登录时间作为 账号插入的时间
                /**
                 * 将账号信息同步至数据库
                 */
                DatabaseHelper databaseHelper = new DatabaseHelper(getViewContext());
                // 转义单引号，避免拼接SQL出错
                String safeName = username.replace("'", "''");
                // The table gets the output of DatabaseHelper.hashPwd, while the preferences above
                // keep the password as typed.
                String safePassword = DatabaseHelper.hashPwd(password).replace("'", "''");
                // With quotes doubled, a name such as O'Neil becomes O''Neil inside the literal;
                // time and restime get the same millis string and logincount starts at 0.
                String sql = "insert into user(name,pwd,time,restime,logincount) values(" + "'" + safeName + "','" + safePassword + "'," + "'" + addTime + "'," + "'" + addTime + "'" + ",0)";
                databaseHelper.excuteSql(sql);
                // Logs in with the name the server returned and the password kept in the field,
                // which leads to receiveUserLogin.
                presenter.userLogin(getViewContext(), username, password);
            } else if (code == -4) {
                ToastUtil.show(getViewContext(), msg);
            } else if (code == -99) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_sh_register_fail_tip")));
            }
        } catch (JSONException e) {
            ToastUtil.show(getViewContext(), "注册失败！error=" + e.toString());
            e.printStackTrace();
        }


    }

    @Override
    public void receiveUserLogin(int code, String msg) {
        Logger.i("receiveUserLogin==code==" + code + "===response==" + msg);
        // On code 0, uid, tokenid, uname and brn_time are required (getString and getInt throw
        // when one is missing), while realname falls back to an empty string.
        if (code == 0) {
            try {
                JSONObject object = new JSONObject(msg);
                String uid = object.getString("uid");
                // The timestamp is local device time taken when the reply is parsed, not a server
                // value.
                String timestamp = System.currentTimeMillis() + "";
                String tokenId = object.getString("tokenid");
                String uname = object.getString("uname");
                Constants.realName = object.optString("realname");
                Constants.userName = uname;
                Constants.uid = uid;
                Constants.tokenId = tokenId;
                Constants.bornTime = object.getInt("brn_time");

                // 玩家登陆后需要弹出提示
                if(!Constants.lbContent.equals("")){
                    DialogManager.getInstance().startDialogView(getViewContext(), LbContentView.class);
                }
                // 未成年人限制检查
                underAgeHelper.requestShowUnderAgeView(Constants.uid, new UnderAgeCallback() {
                    @Override
                    public void isLoginLimit(boolean isLimit) {
                        LoginResult loginResult = new LoginResult(uid, timestamp, tokenId, uname);
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, loginResult, password);
                        SDKEntry.getSdkInstance().logined = true;
                        SharedPreferences sp = getViewContext().getSharedPreferences("deepsea_self", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("username", uname);
                        editor.putString("password", password);
                        editor.putString("isPush", "true");
                        editor.commit();
                        dismissDiglogView();
                    }
                },true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Codes -1 and -2 only show toasts and leave the dialog open without telling the SDK
            // callback; every other failure code is reported with an empty LoginResult and the
            // message in the password argument.
            if (code == -1) {

                loginFailCount++;
                if (loginFailCount == 3) {
                    // 重置失败次数
                    loginFailCount = 0;
                    DialogManager.getInstance().startDialogView(getViewContext(), PwdErrorView.class);
                }
                showToastRes("nto_shsdk_account_login_error");
            } else if (code == -2) {
                //"账户密码不能为空"
                showToastRes("nto_shsdk_account_pwd_login_null");
            } else {
                showToastRes("nto_shsdk_login_fail");
                // Marks the SDK as not logged in after the failure report, so later checks of
                // logined see false.
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, new LoginResult(), msg);
                SDKEntry.getSdkInstance().logined = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves its id from a resource name on every click and compares it with the
        // clicked view's id.
        int id = v.getId();
        if (id == ResourceUtil.getId(getViewContext(), "reg_phone_back_btn")) {
            // Stops the countdown before switching to the login dialog, so the timer does not keep
            // writing to this dialog's button.
            resetCountDown();
            DialogManager.getInstance().startDialogView(getViewContext(), LoginView.class);
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "get_regist_code")) {
            // The phone number is sent exactly as typed; any checking of it is left to the
            // presenter.
            presenter.userGetRegistCode(getViewContext(), phoneEdit.getEditableText().toString());
        } else if (id == ResourceUtil.getId(getViewContext(), "enter_btn")) {
            // Registration is blocked until the agreement box is checked, and the toast explains
            // why.
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_should_agree_regist_terms")));
                return;
            }

            phoneNumber = phoneEdit.getEditableText().toString();
            smsCode = codeEdit.getEditableText().toString();
            Log.i("SHLog", phoneNumber + "-Tao--****");
            presenter.userPhoneRegist(getViewContext(), phoneNumber, smsCode);
        } else if (id == ResourceUtil.getId(getViewContext(), "tv_registration_terms")) {
            DialogManager.getInstance().startDialogView(getViewContext(), RegisterTermsView.class);
        } else if(id == ResourceUtil.getId(getViewContext(), "tv_user_agreement")) {  //用户协议
            String url = Utils.getParamCnfValuebyKey(getViewContext(), "param.cnf", "USER_AGREEMENT");
            // A configured value that lacks "http", including an empty one, is replaced by a
            // built-in page address.
            if (!url.contains("http")) {
                url = "https://terms.example/clause/common.html";
            }
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Utils.startActivity(getViewContext(), RegisterTermsWebView.class, bundle);
        }else if(id == ResourceUtil.getId(getViewContext(), "tv_privacy_policy")) {  //隐私政策
            // Same fallback rule as for the user agreement, using the PRI_POLICY key.
            String url = Utils.getParamCnfValuebyKey(getViewContext(), "param.cnf", "PRI_POLICY");
            if (!url.contains("http")) {
                url = "https://terms.example/clause/index.html";
            }
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Utils.startActivity(getViewContext(), RegisterTermsWebView.class, bundle);
        }
    }

    /**
     * Calls onFinish by hand first because CountDownTimer.cancel does not run onFinish, so without
     * it the button would stay disabled and show the last count.
     */
    private void resetCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }
}
