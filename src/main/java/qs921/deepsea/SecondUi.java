/*
 * Runs the login screen as one activity whose body swaps between the account and password form and
 * a container showing one fragment at a time. Clicks and tab changes all go through
 * FragmentSwitcher, which maps a layout id or tab id to a fragment and calls showFragment. For the
 * form's own layout id it calls showLoginForm instead. Login goes through RegistPresenter and its
 * answer is handled in receiveUserLogin. On success that method fills static Constants and waits
 * for the under-age check, then reports to the SDK callback, saves name and password in the
 * deepsea_self preferences and finishes.
 */
package qs921.deepsea;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import deepsea.register.PhoneRegisterCallback;
import deepsea.register.PhoneRegisterFragment;
import deepsea.register.PhoneSetPwdFragment;
import deepsea.register.RegistPresenter;
import deepsea.register.RegisterFragment;
import deepsea.register.RegisterItemFragment;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.login.LoginResult;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.underage.UnderAgeCallback;
import qs921.deepsea.underage.UnderAgeHelper;
import qs921.deepsea.usercenter.account.BindEmailFragment;
import qs921.deepsea.usercenter.account.BindPhoneFragment;
import qs921.deepsea.usercenter.account.FindPwdFragment;
import qs921.deepsea.usercenter.account.ModifyPwdFragment;
import qs921.deepsea.usercenter.account.ProtocolFragment;
import qs921.deepsea.usercenter.account.ServiceFragment;
import qs921.deepsea.usercenter.dialog.PwdErrorView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;

/**
 * 登录页面（Activity版）：账号密码登录表单，注册、客服、公告和账号管理（修改密码、找回密码、
 * 绑定邮箱、绑定手机）以fragment的形式显示在同一页面中
 */
public class SecondUi extends Activity implements View.OnClickListener, PhoneRegisterCallback {

    /**
     * Attached to this view in onCreate and detached in onDestroy; the login button calls
     * userLogin on it.
     */
    private RegistPresenter presenter;
    private UnderAgeHelper underAgeHelper; // 防沉迷
    /**
     * Built on the first showProgressDialog call and reused afterwards; onDestroy dismisses it.
     */
    private Dialog progressDialog;

    private View loginForm;
    private View fragmentContainer;
    private View headLayout;
    private RadioGroup radioGroup;
    private EditText accountInput;
    private EditText pwdInput;

    /**
     * The password typed at the last login click; receiveUserLogin reads it after the network
     * answer, both to save it and to hand it to the SDK callback.
     */
    private String password;
    // 登录失败的次数，满3次提示找回密码
    private int loginFailCount = 0;

    // 切换页签时显示对应的fragment
    private final RadioGroup.OnCheckedChangeListener tabListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // checkedId is a tab view id (rl_1 to rl_4), which FragmentSwitcher maps to the same
            // fragment as that tab's layout id.
            FragmentSwitcher.replaceFragment(SecondUi.this, checkedId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "nto_sh_login_ui_second"));

        // The presenter and the under-age helper exist before any listener is wired, so onClick
        // and receiveUserLogin never see them null.
        presenter = new RegistPresenter();
        presenter.attachView(this);
        underAgeHelper = new UnderAgeHelper(this);

        loginForm = findViewById(ResourceUtil.getId(this, "ll_login_form"));
        fragmentContainer = findViewById(ResourceUtil.getId(this, "fl_content"));
        headLayout = findViewById(ResourceUtil.getId(this, "cll_head_back"));
        radioGroup = (RadioGroup) findViewById(ResourceUtil.getId(this, "rg_user_list"));
        accountInput = (EditText) findViewById(ResourceUtil.getId(this, "et_input_account"));
        pwdInput = (EditText) findViewById(ResourceUtil.getId(this, "et_input_pwd"));

        radioGroup.setOnCheckedChangeListener(tabListener);
        findViewById(ResourceUtil.getId(this, "bt_reback")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this, "bt_login")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this, "tv_register")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this, "tv_find_pwd")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this, "tv_service")).setOnClickListener(this);
        TextView noticeText = (TextView) findViewById(ResourceUtil.getId(this, "tv_notice"));
        noticeText.setOnClickListener(this);
        // 没有公告时不显示公告入口
        if (Constants.lbContent.equals("")) {
            noticeText.setVisibility(View.GONE);
        }

        // Starts on the form: the container, head bar and tabs are hidden and the fields are
        // filled from saved preferences.
        showLoginForm();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "bt_login")) {
            password = pwdInput.getEditableText().toString();
            presenter.userLogin(this, accountInput.getEditableText().toString(), password);
        } else if (id == ResourceUtil.getId(this, "tv_register")) {
            // Register, find password, service and notice switch by layout id; the find-password
            // layout also selects tab rl_2, because FragmentSwitcher ties it to that tab.
            FragmentSwitcher.replaceFragment(this, ResourceUtil.getLayoutId(this, "nto_sh_login_fragment_register"));
        } else if (id == ResourceUtil.getId(this, "tv_find_pwd")) {
            FragmentSwitcher.replaceFragment(this, ResourceUtil.getLayoutId(this, "nto_sh_login_fragment_2"));
        } else if (id == ResourceUtil.getId(this, "tv_service")) {
            FragmentSwitcher.replaceFragment(this, ResourceUtil.getLayoutId(this, "nto_sh_login_fragment_kf"));
        } else if (id == ResourceUtil.getId(this, "tv_notice")) {
            FragmentSwitcher.replaceFragment(this, ResourceUtil.getLayoutId(this, "nto_sh_lb_content_dialog"));
        } else if (id == ResourceUtil.getId(this, "bt_reback")) {
            // bt_reback sends the form's own layout id, which FragmentSwitcher turns into
            // showLoginForm rather than into a fragment.
            FragmentSwitcher.replaceFragment(this, ResourceUtil.getLayoutId(this, "nto_sh_login_ui_second"));
        }
    }

    /**
     * 显示登录表单，收起fragment；账号密码取最近保存的（注册、改密后会更新）
     */
    private void showLoginForm() {
        FragmentManager fragmentManager = getFragmentManager();
        // The shown fragment is removed so it is not left attached while hidden;
        // commitAllowingStateLoss lets this run even after state was saved, and then the removal
        // is not restored.
        Fragment current = fragmentManager.findFragmentById(fragmentContainer.getId());
        if (current != null) {
            fragmentManager.beginTransaction().remove(current).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
        loginForm.setVisibility(View.VISIBLE);
        // Read from the same deepsea_self file that a successful login writes in receiveUserLogin.
        accountInput.setText(Utils.getSharedPreferences(this, "deepsea_self", "username"));
        pwdInput.setText(Utils.getSharedPreferences(this, "deepsea_self", "password"));
    }

    /**
     * 在表单的位置显示fragment；tabId不为0时选中对应页签（不再触发切换）
     */
    private void showFragment(Fragment fragment, int tabId) {
        if (tabId != 0) {
            // Without removing the listener, check() would call tabListener, which builds and
            // commits a second fragment for the same tab.
            radioGroup.setOnCheckedChangeListener(null);
            radioGroup.check(tabId);
            radioGroup.setOnCheckedChangeListener(tabListener);
        }
        loginForm.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        // replace() swaps out whatever the container holds, so it shows one fragment at a time.
        getFragmentManager().beginTransaction()
                .replace(fragmentContainer.getId(), fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // fragment显示时返回登录表单
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            showLoginForm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void receiveUserLogin(final int code, String response) {
        Logger.i("receiveUserLogin==code==" + code + "===response==" + response);
        // On code 0 the response JSON must contain uid, tokenid, uname and brn_time. A missing one
        // throws JSONException, which is only printed, so no callback fires and the screen stays
        // open. realname is optional and becomes an empty string if it is absent.
        if (code == 0) {
            try {
                JSONObject object = new JSONObject(response);
                final String uid = object.getString("uid");
                // The login time comes from the device clock in milliseconds, not from the
                // response.
                final String timestamp = System.currentTimeMillis() + "";
                final String tokenId = object.getString("tokenid");
                final String uname = object.getString("uname");
                // These static fields hold the logged-in session; they are set before the
                // under-age check, which is passed Constants.uid.
                Constants.realName = object.optString("realname");
                Constants.userName = uname;
                Constants.uid = uid;
                Constants.tokenId = tokenId;
                Constants.bornTime = object.getInt("brn_time");

                // 未成年人限制检查
                underAgeHelper.requestShowUnderAgeView(Constants.uid, new UnderAgeCallback() {
                    @Override
                    public void isLoginLimit(boolean isLimit) {
                        LoginResult loginResult = new LoginResult(uid, timestamp, tokenId, uname);
                        // On success the msg argument carries the typed password; in the failure
                        // branch below the same slot receives the raw response.
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, loginResult, password);
                        SDKEntry.getSdkInstance().logined = true;
                        SharedPreferences.Editor editor = getSharedPreferences("deepsea_self", Context.MODE_PRIVATE).edit();
                        editor.putString("username", uname);
                        editor.putString("password", password);
                        editor.putString("isPush", "true");
                        // commit() writes synchronously, so the values are stored before finish()
                        // closes the screen.
                        editor.commit();
                        finish();
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == -1) {
            // Wrong credentials: every third -1 during this activity's life opens the
            // password-error dialog and resets the counter, so failures 3, 6 and 9 show it; the
            // toast appears every time.
            loginFailCount++;
            if (loginFailCount == 3) {
                // 重置失败次数
                loginFailCount = 0;
                DialogManager.getInstance().startDialogView(this, PwdErrorView.class);
            }
            showToastRes("nto_shsdk_account_login_error");
        } else if (code == -2) {
            // Codes -1 and -2 only show a toast and leave the form open for another try; the host
            // callback is not called for them.
            showToastRes("nto_shsdk_account_pwd_login_null");
        } else {
            // Any other code counts as a final failure: the host callback gets the code, an empty
            // LoginResult and the raw response, and the SDK is marked logged out.
            showToastRes("nto_shsdk_login_fail");
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, new LoginResult(), response);
            SDKEntry.getSdkInstance().logined = false;
        }
    }

    // 本页面只用于登录，注册相关的结果由各注册fragment处理
    @Override
    public void receiveUserGetRegistCode(int code, String response) {
    }

    @Override
    public void receiveUserPhoneRegist(int code, String response) {
    }

    @Override
    public void receiveUserPhoneSetPwd(int code, String response) {
    }

    @Override
    public void showToast(String msg) {
        // Null and empty messages are dropped without a toast.
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastRes(String msg) {
        // msg is a string resource name looked up at runtime, as with nto_shsdk_login_fail above.
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this, getString(ResourceUtil.getStringId(this, msg)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(getString(ResourceUtil.getStringId(this, "nto_shsdk_loading")));
    }

    @Override
    public void showProgressDialog(String text) {
        // The dialog is built once; later calls only change its message text.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, ResourceUtil.getStyleId(this, "nto_sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(this, "nto_sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView msgView = (TextView) progressDialog.findViewById(ResourceUtil.getId(this, "id_tv_loadingmsg"));
        msgView.setText(text);
        // Showing a dialog on a finishing activity can fail, so show() is skipped then, although
        // the text is still set.
        if (!isFinishing())
            progressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // isShowing skips a dialog that is not visible, such as one built while the activity was
        // finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, and the presenter is detached from
        // this view before the activity is destroyed.
        dismissProgressDialog();
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * 按布局id（fragment的布局）或页签id切换本页面显示的内容；nto_sh_login_ui_second回到登录表单
     */
    public static class FragmentSwitcher {

        public static void replaceFragment(Activity activity, int id) {
            replaceFragment(activity, id, null);
        }

        public static void replaceFragment(Activity activity, int id, Bundle bundle) {
            // The cast requires the activity to be a SecondUi; any other activity throws
            // ClassCastException here.
            SecondUi secondUi = (SecondUi) activity;
            if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_ui_second")) {
                secondUi.showLoginForm();
                return;
            }

            Fragment fragment;
            // tabId stays 0 for screens without a tab (service, notice and the register screens),
            // so showFragment leaves the tab selection as it is.
            int tabId = 0;
            // Each of the four account screens accepts either its layout id or its tab's view id,
            // so a link and a tab click open the same fragment and both select that tab.
            if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_fragment_1") || id == ResourceUtil.getId(activity, "rl_1")) {
                fragment = new ModifyPwdFragment();
                tabId = ResourceUtil.getId(activity, "rl_1");
            } else if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_fragment_2") || id == ResourceUtil.getId(activity, "rl_2")) {
                fragment = new FindPwdFragment();
                tabId = ResourceUtil.getId(activity, "rl_2");
            } else if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_fragment_3") || id == ResourceUtil.getId(activity, "rl_3")) {
                fragment = new BindEmailFragment();
                tabId = ResourceUtil.getId(activity, "rl_3");
            } else if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_fragment_4") || id == ResourceUtil.getId(activity, "rl_4")) {
                fragment = new BindPhoneFragment();
                tabId = ResourceUtil.getId(activity, "rl_4");
            } else if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_fragment_kf")) {
                fragment = new ServiceFragment();
            } else if (id == ResourceUtil.getLayoutId(activity, "nto_sh_lb_content_dialog")) {
                fragment = new ProtocolFragment();
            } else if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_fragment_register")) {
                fragment = new RegisterFragment();
            } else if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_fragment_register_phone")) {
                fragment = new PhoneRegisterFragment();
            } else if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_fragment_set_pwd")) {
                fragment = new PhoneSetPwdFragment();
            } else if (id == ResourceUtil.getLayoutId(activity, "nto_sh_login_fragment_register_item")) {
                fragment = new RegisterItemFragment();
            } else {
                // 未知的id（如页签被清空时的-1）不切换
                return;
            }
            // Arguments are attached while the fragment is still new, before showFragment commits
            // it.
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            secondUi.showFragment(fragment, tabId);
        }
    }
}
