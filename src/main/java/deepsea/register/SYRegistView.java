/*
 * Shows the account registration dialog. On opening, it positions itself near the top of the
 * screen, applies feature flags from Constants and asks the presenter for a random account to
 * prefill. Tapping register with the terms box checked sends the account and password to the
 * presenter. receiveUserRegist then stores the session in Constants, notifies the SDK login
 * callback, saves credentials locally and closes the dialog. Other controls switch to the login,
 * phone registration or terms dialogs, toggle password visibility or clear the account field.
 */
package deepsea.register;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.deepsea.base.BaseDialog;
import qs921.deepsea.login.LoginResult;
import qs921.deepsea.login.SYLoginView;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.sdk.callback.ExitCallback;
import qs921.deepsea.usercenter.dialog.LbContentView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ScreenshotUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ViewHolder;
import qs921.deepsea.util.widget.ViewUtil;

public class SYRegistView extends BaseDialog<RegisterCallback, RegisterPresenter> implements OnClickListener, RegisterCallback {

    /* 用户名 */
    private EditText accountEdit;
    /* 密码EditText */
    private EditText pwdEdit;
    /* 显示密码图片 */
    private ImageView showPwdButton;
    /*判断密码是否可见的标志*/
    private boolean pwdVisible = true;

    /**
     * Captured from the password field when register is tapped, so receiveUserRegist reports and
     * hashes the value that was actually sent.
     */
    private String password; //密码

    /* 清除填写的用户名文本内容 */
    private ImageView cleanTextButton;
    /* 注册返回登录按钮 */
    private Button backButton;

    /* 进入手机注册按钮 */
    private Button phoneRegButton;
    /* 注册按钮 */
    private Button completeButton;

    /* checkbox 选中表示同意协议 */
    private CheckBox agreeCheckBox;

    /* 协议TextView */
    private TextView agreeTextView;

    public SYRegistView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sy_sh_regist_dialog");
    }


    @Override
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    protected void onConvertView(ViewHolder viewHolder) {
        Window window = viewHolder.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        WindowManager wm = ((Activity) getViewContext()).getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The vertical offset from the top is 10% of the display height in landscape and 20% in
        // portrait; for example, a 1080-pixel-high landscape display gives y = 108. Any other
        // orientation value leaves y unchanged.
        int orientation = getViewContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            layoutParams.y = (int) (display.getHeight() * 0.1);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            layoutParams.y = (int) (display.getHeight() * 0.2);
        }

        window.setAttributes(layoutParams);

        backButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_back_btn"));
        phoneRegButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "phone_reg_btn"));

        completeButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_compete_btn"));
        pwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_pwd_edit"));
        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "et_input_account"));

        showPwdButton = (ImageView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "show_pwd_btn"));
        cleanTextButton = (ImageView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "iv_clean_text"));
        // Each of these Constants flags hides its part of the layout when false.
        if (!Constants.showRegisterAgreement) {
            viewHolder.setInVisible(ResourceUtil.getId(getViewContext(), "rl_register_agree"));
        }
        if (!Constants.showLogo) {
            viewHolder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }

        // With phone registration off, the back button is widened to 280dp to fill the row, and
        // the phone button is removed from the layout with GONE.
        if (!Constants.phoneRegisterEnabled) {
            RelativeLayout.LayoutParams backButtonParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            backButtonParams.width = ViewUtil.dp2px(getViewContext(), 280f);
            backButton.setLayoutParams(backButtonParams);

            phoneRegButton.setVisibility(View.GONE);
        }


        backButton.setOnClickListener(this);
        phoneRegButton.setOnClickListener(this);

        completeButton.setOnClickListener(this);
        showPwdButton.setOnClickListener(this);
        cleanTextButton.setOnClickListener(this);

        /******** 协议选择 *********/
        agreeTextView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "tv_agree"));
        agreeTextView.setOnClickListener(this);
        agreeCheckBox = (CheckBox) viewHolder.getView(ResourceUtil.getId(getViewContext(), "checkbox"));

        String string = agreeTextView.getText().toString();
        SpannableString styledText = new SpannableString(string);
        // Colors the text from index 2 to the end, leaving the first two characters in the default
        // color. The text must be at least two characters long, or setSpan throws.
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#2585f3")), 2, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeTextView.setText(styledText);

        // Asks the presenter for a random account; receiveUserGetRandomRegistAccount fills both
        // fields from such a reply.
        presenter.userGetRandomRegistAccount(getViewContext());

        // The dialog cannot be cancelled, so back only leads to the SDK exit flow below. On key
        // release exitGame is called, and only a confirmed exit dismisses the dialog and ends the
        // process. The key-down event returns false but has no effect because cancellation is off.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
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

    /* 转义SQL字符串中的单引号 */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal: O'Neil
        // becomes O''Neil. A null value passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void receiveUserRegist(int code, String response) {
        try {
            Logger.i("receiveUserRegist==code==" + code);
            // Code 0 is success. getString and getInt throw JSONException if uid, tokenid, uname
            // or brn_time is missing, which lands in the catch and shows the failure toast.
            // realname uses optString, so it becomes an empty string when absent.
            if (code == 0) {

                JSONObject jsonObject = new JSONObject(response);
                String uid = jsonObject.getString("uid");
                String timeStamp = System.currentTimeMillis() + "";
                String token = jsonObject.getString("tokenid");
                String uname = jsonObject.getString("uname");
                Constants.realName = jsonObject.optString("realname");
                Constants.userName = uname;

                Constants.uid = uid;
                Constants.tokenId = token;
                Constants.bornTime = jsonObject.getInt("brn_time");


                // LbContentView opens only when Constants.lbContent is non-empty.
                if (!Constants.lbContent.equals("")) {
                    DialogManager.getInstance().startDialogView(getViewContext(), LbContentView.class);
                }

                LoginResult loginResult = new LoginResult(uid, timeStamp, token, uname);

                // The SDK login callback receives the password captured at click time, not a value
                // from the server.
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, loginResult, password);

                DatabaseHelper dbHelper = new DatabaseHelper(getViewContext());

                // 判断是否实名认证
                if (Constants.realName.equals("1")) {
                    // Runs only when realname is "1". The delete followed by the insert keeps one
                    // row per name, storing the hashed password, the timestamp and a fixed
                    // realname marker.
                    String deleteSql = "delete from user where name = " + "'" + escapeSql(uname) + "'";
                    String insertSql = "insert into user(name,pwd,time,realname) values(" + "'" + escapeSql(uname) + "','" + escapeSql(DatabaseHelper.hashPwd(password)) + "','" + timeStamp + "','-99')";

                    dbHelper.excuteSql(deleteSql);
                    dbHelper.excuteSql(insertSql);
                }


                SDKEntry.getSdkInstance().logined = true;

                SharedPreferences preferences = getViewContext().getSharedPreferences("deepsea_self", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("username", uname);
                // Saves the password field's current text together with the user name under the
                // "deepsea_self" preferences; commit writes synchronously.
                editor.putString("password", pwdEdit.getText().toString());
                editor.putString("isPush", "true");
                editor.commit();

                // The success toast differs depending on whether ScreenshotUtil reports a saved
                // capture of the dialog.
                if (ScreenshotUtil.shotByDialog(getViewContext(), getDialogView())) {
                    ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_regist_suc_screen")));
                } else {
                    // 注册成功提示框
                    ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_regist_suc")));
                }

                dismissDiglogView();
            } else if (code == -4) {
                if (response.equals("USER_EXISTS")) {
                    ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_sh_user_existed")));
                } else {
                    ToastUtil.show(getViewContext(), response.toString());
                }
                accountEdit.setText("n" + Utils.getRandomInt(7));

            } else if (code == -99) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_sh_register_fail_tip")));
                accountEdit.setText("n" + Utils.getRandomInt(7));
            }
        } catch (JSONException e) {
            Toast.makeText(getViewContext(), "注册失败！" + e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    @Override
    public void receiveUserGetRandomRegistAccount(int code, String response) {
        try {
            // A reply that is not JSON leaves both fields untouched and is only logged. A missing
            // "uname" sets the account field to an empty string.
            JSONObject jsonObject = new JSONObject(response);
            accountEdit.setText(jsonObject.optString("uname"));
            pwdEdit.setText(Utils.getRandomInt(7));
        } catch (JSONException e) {
            Logger.e("Constant.INIT_FAILED : " + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Views are identified by comparing against ids resolved by name through ResourceUtil, so
        // each branch matches one layout id.
        int id = v.getId();
        if (id == ResourceUtil.getId(getViewContext(), "reg_back_btn")) //判断登录按钮
        {
            DialogManager.getInstance().startDialogView(getViewContext(), SYLoginView.class);
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "phone_reg_btn")) { //判断手机注册按钮
            DialogManager.getInstance().startDialogView(getViewContext(), SYPhoneRegistView.class);
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "reg_compete_btn")) { //判断确认注册按钮
            // Registration is refused until the terms checkbox is checked.
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_should_agree_regist_terms")));
                return;
            }

            password = pwdEdit.getEditableText().toString();
            presenter.userRegist(getViewContext(), accountEdit.getEditableText().toString(), password);
        } else if (id == ResourceUtil.getId(getViewContext(), "tv_agree")) {
            //进入注册协议界面
            DialogManager.getInstance().startDialogView(getViewContext(), RegisterTermsView.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "show_pwd_btn")) {
            // pwdVisible starts true, so the first tap masks the password. Each tap switches
            // between plain and masked text and swaps the icon to match.
            if (!pwdVisible) {
                pwdVisible = true;
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance()); // 显示密码
                showPwdButton.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "nto_sh_show_pwd"));
            } else {
                pwdVisible = false;
                pwdEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());// 隐藏密码
                showPwdButton.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "nto_sh_hide_pwd"));
            }

        } else if (id == ResourceUtil.getId(getViewContext(), "iv_clean_text")) {
            accountEdit.setText("");
        }

    }

}
