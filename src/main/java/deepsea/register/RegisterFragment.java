/*
 * Runs account-and-password registration. When the view is created it asks the presenter for a
 * suggested username and fills the password box with a value from Utils.getRandomInt(7). On a
 * submit with the terms accepted, the presenter registers the account. A successful reply copies
 * uid, token, name, real name and birth time into Constants, then runs the under-age check. Its
 * callback reports the login to the SDK callback, marks the SDK as logged in, saves the
 * credentials, tries a screenshot and closes the activity. After a -4 or -99 failure, the username
 * is replaced with "n" plus random digits so the user can retry.
 */
package deepsea.register;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.deepsea.base.BaseFragment;
import qs921.deepsea.SecondUi.FragmentSwitcher;
import qs921.deepsea.underage.UnderAgeCallback;
import qs921.deepsea.underage.UnderAgeHelper;
import qs921.deepsea.login.LoginResult;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ScreenshotUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;

public class RegisterFragment extends BaseFragment<RegisterCallback, RegisterPresenter> implements View.OnClickListener, RegisterCallback {
    public static String PAGE_TYPE = "RegisterFragment";
    public CheckBox agreeCheckBox;
    private ImageView showPwdButton, cleanButton;
    private ColorButton registerButton;
    private Button loginButton;
    private ColorButton phoneRegisterButton;
    private EditText pwdInput;
    private EditText accountInput;
    /**
     * Starts true, so the first tap on the eye icon takes the else branch and masks the password.
     */
    private boolean pwdVisible = true;
    private String pwd;
    private TextView agreeText;
    /**
     * Created in initContentView and used only in receiveUserRegist, so a registration reply must
     * not come back before the view is set up.
     */
    private UnderAgeHelper underAgeChecker;// 防沉迷


    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_register");
    }

    @Override
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        isShowHead(false);
        loginButton = view.findViewById(ResourceUtil.getId(getActivity(), "bt_enter_center"));
        phoneRegisterButton = view.findViewById(ResourceUtil.getId(getActivity(), "bt_phone_register"));
        registerButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        pwdInput = view.findViewById(ResourceUtil.getId(getActivity(), "et_input_pwd"));
        accountInput = view.findViewById(ResourceUtil.getId(getActivity(), "et_input_account"));
        showPwdButton = view.findViewById(ResourceUtil.getId(getActivity(), "show_pwd_btn"));
        cleanButton = view.findViewById(ResourceUtil.getId(getActivity(), "iv_clean_text"));
        loginButton.setOnClickListener(this);
        phoneRegisterButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        showPwdButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        agreeText = view.findViewById(ResourceUtil.getId(getActivity(), "tv_agree"));
        agreeText.setOnClickListener(this);
        agreeCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "checkbox"));
        String agreeP = agreeText.getText().toString();
        // The text is rewrapped without any spans, so what is shown stays the same.
        SpannableStringBuilder spannable = new SpannableStringBuilder(agreeP);
        agreeText.setText(spannable);

        // Runs each time the view is created, so coming back to this screen fetches a new
        // suggested name and overwrites both inputs.
        presenter.userGetRandomRegistAccount(getActivity());

        // The cast requires getViewContext() to return an Activity.
        underAgeChecker = new UnderAgeHelper((Activity) getViewContext());
    }

    @Override
    public void receiveUserRegist(int code, String response) {

        try {
            Logger.i("receiveUserRegist==code==" + code);
            if (code == 0) {
                JSONObject jsonObject = new JSONObject(response);
                // These values are final because the anonymous UnderAgeCallback below captures
                // them.
                final String uid = jsonObject.getString("uid");
                final String timeStamp = System.currentTimeMillis() + "";
                final String tokenId = jsonObject.getString("tokenid");
                final String uname = jsonObject.getString("uname");
                // optString gives "" when realname is missing. The other fields use getString or
                // getInt and throw, so a missing brn_time aborts after the four Constants above
                // are already set.
                Constants.realName = jsonObject.optString("realname");
                Constants.userName = uname;
                Constants.uid = uid;
                Constants.tokenId = tokenId;
                Constants.bornTime = jsonObject.getInt("brn_time");
                // Nothing is reported and the activity is not closed until UnderAgeHelper calls
                // back; the trailing true is passed through to requestShowUnderAgeView.
                underAgeChecker.requestShowUnderAgeView(Constants.uid, new UnderAgeCallback() {
                    @Override
                    public void isLoginLimit(boolean isLoginLimit) {
                        LoginResult loginResult = new LoginResult(uid, timeStamp, tokenId, uname);
                        // code is 0 here, and pwd is the plaintext captured at the last submit
                        // click.
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, loginResult, pwd);
                        SDKEntry.getSdkInstance().logined = true;
                        SharedPreferences.Editor editor = getActivity().
                                getSharedPreferences("deepsea_self", Context.MODE_PRIVATE).edit();
                        editor.putString("username", uname);
                        editor.putString("password", pwd);
                        editor.commit();
                        // The success toast differs only by whether ScreenshotUtil.shot reports
                        // that a screenshot was taken.
                        if (ScreenshotUtil.shot(getActivity())) {
                            ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_regist_suc_screen")));
                        } else {
                            ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_regist_suc")));
                        }
                        // Finishing the host activity ends the whole registration flow.
                        getActivity().finish();

                    }
                },true);
            } else if (code == -4) {
                // A -4 reply with "USER_EXISTS" gets a localized message, and any other -4 text is
                // shown raw. Any code other than 0, -4 and -99 gives no feedback.
                if (response.equals("USER_EXISTS")) {
                    ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_sh_user_existed")));
                } else {
                    ToastUtil.show(getActivity(), response.toString());
                }
                // Generates a fresh candidate name, e.g. "n" followed by the digits from
                // getRandomInt(7), so the next submit tries a different account.
                accountInput.setText("n" + Utils.getRandomInt(7));
            } else if (code == -99) {
                ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_sh_register_fail_tip")));
                accountInput.setText("n" + Utils.getRandomInt(7));
            }
        } catch (JSONException e) {
            // A malformed success reply shows the exception text in a long toast instead of
            // crashing.
            Toast.makeText(getActivity(), "注册失败！" + e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void receiveUserGetRandomRegistAccount(int code, String response) {
        try {
            // The response is parsed whatever the code is; a non-JSON reply is only logged, and
            // both inputs keep their old contents.
            JSONObject jsonObject = new JSONObject(response);
            accountInput.setText(jsonObject.optString("uname"));
            pwdInput.setText(Utils.getRandomInt(7));
        } catch (JSONException e) {
            Logger.e("Constant.INIT_FAILED : " + e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(getActivity(), "bt_enter_center")) {
            FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));

        } else if (view.getId() == ResourceUtil.getId(getActivity(), "bt_phone_register")) {
            FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_register_phone"));
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "iv_clean_text")) {
            // Clears only the account box; the password stays.
            accountInput.setText("");
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "show_pwd_btn")) {
            if (!pwdVisible) {
                pwdVisible = true;
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getDrawableId(getActivity(), "nto_sh_show_pwd"));
            } else {
                pwdVisible = false;
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getDrawableId(getActivity(), "nto_sh_hide_pwd"));
            }
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "tv_agree")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", PAGE_TYPE);
            FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_register_item"), bundle);
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            // The return stops the request from being sent until the terms box is checked.
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_should_agree_regist_terms")));
                return;
            }
            // Kept in the field because the success callback hands this password to the SDK and to
            // SharedPreferences.
            pwd = pwdInput.getEditableText().toString();
            presenter.userRegist(getActivity(), accountInput.getEditableText().toString(), pwd);
        }
    }

}
