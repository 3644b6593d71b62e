/*
 * Registration dialog for sign-up with an account name and password. On setup it binds its views,
 * asks the presenter for a suggested account, and blocks dismissal except through the back-key
 * exit prompt. Pressing register, once the agreement box is checked, sends both fields to the
 * presenter, and the answer comes back through receiveUserRegist. On success it stores the user
 * fields in Constants, runs the under-age check, then reports the login, saves the credentials and
 * closes; known failures show a toast and propose a new account name. Other buttons open the
 * login, phone-registration or terms screens, toggle password masking or clear the account.
 */
package deepsea.register;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ScreenshotUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.ViewHolder;

/**
 * Acts as its own RegisterCallback, so the presenter's replies arrive in the two receive methods
 * below.
 */
public class RegistView extends BaseDialog<RegisterCallback, RegisterPresenter> implements View.OnClickListener, RegisterCallback {

    private EditText accountEdit;
    private EditText passwordEdit;
    private ColorButton backButton, phoneRegButton, registButton;
    private CheckBox agreeCheckBox;
    private TextView userAgreementText;
    private TextView termsText;
    private TextView privacyPolicyText;
    private ImageView showPwdButton;
    private ImageView cleanTextButton;
    /**
     * Password captured when register is pressed and passed to the login callback on success.
     */
    private String registPassword;

    public RegistView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_regist_dialog");
    }

    @Override
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    protected void onConvertView(ViewHolder holder) {
        // Views are looked up by resource name through ResourceUtil, and onClick matches clicks
        // against the same names, so an id renamed in the layout must be renamed in both places.
        backButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "reg_back_btn"));
        phoneRegButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "phone_reg_btn"));
        registButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "reg_compete_btn"));
        passwordEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "reg_pwd_edit"));
        accountEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "et_input_account"));
        showPwdButton = (ImageView) holder.getView(ResourceUtil.getId(getViewContext(), "show_pwd_btn"));
        cleanTextButton = (ImageView) holder.getView(ResourceUtil.getId(getViewContext(), "iv_clean_text"));
        // Flags in Constants decide whether the agreement row and the logo are shown.
        if (!Constants.showRegisterAgreement) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "rl_register_agree"));
        }
        if (!Constants.showLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        backButton.setOnClickListener(this);
        phoneRegButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        showPwdButton.setOnClickListener(this);
        cleanTextButton.setOnClickListener(this);

        termsText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "tv_registration_terms"));
        termsText.setOnClickListener(this);
        userAgreementText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "tv_user_agreement"));
        userAgreementText.setOnClickListener(this);
        privacyPolicyText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "tv_privacy_policy"));
        privacyPolicyText.setOnClickListener(this);
        agreeCheckBox = (CheckBox) holder.getView(ResourceUtil.getId(getViewContext(), "checkbox"));

        String terms = termsText.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(terms);
        termsText.setText(ssb);

        // The request is asynchronous: the suggested account arrives in
        // receiveUserGetRandomRegistAccount, which also fills in a generated password.
        presenter.userGetRandomRegistAccount(getViewContext());

        // Neither the back key nor an outside tap can cancel the dialog; the key listener below is
        // the only way the back key acts.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acting only on key-up runs the exit prompt once per press; returning true
				// consumes that event, while key-down falls through unhandled.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {

						@Override
						public void onExit(boolean isExit) {
							if (isExit) {
								dismissDiglogView();
								// Ends the whole process after the dialog is dismissed, and only
								// when the exit callback confirms.
								System.exit(0);
							}
						}
					});
					return true;
				}
				return false;
			}
		});
        
        // Must exist before receiveUserRegist runs, because the success branch calls it.
        underAgeManager = new UnderAgeHelper((Activity) getViewContext());
		
    }

    @Override
    public void receiveUserRegist(final int code, String content) {
        try {
            Logger.i("receiveUserRegist==code==" + code);
            // Code 0 is success, and content is then a JSON object with uid, tokenid, uname,
            // brn_time and an optional realname.
            if (code == 0) {
                JSONObject contentJson = new JSONObject(content);
                final String uid = contentJson.getString("uid");
                // The login timestamp is the device's current time in milliseconds, not a value
                // from the response.
                final String time = System.currentTimeMillis() + "";
                final String tokenId = contentJson.getString("tokenid");
                final String uname = contentJson.getString("uname");
                // getString and getInt throw JSONException for a missing key, so fields assigned
                // before the failing key stay set in Constants while the catch block shows the
                // error toast.
                Constants.realName = contentJson.optString("realname");
                Constants.userName = uname;
                Constants.uid = uid;
                Constants.tokenId = tokenId;
                Constants.bornTime = contentJson.getInt("brn_time");

                // A non-empty lbContent also opens that content dialog during the success flow.
                if (!Constants.lbContent.equals("")) {
                    DialogManager.getInstance().startDialogView(getViewContext(), LbContentView.class);
                }
                // 实名弹窗
				underAgeManager.requestShowUnderAgeView(Constants.uid, new UnderAgeCallback() {
					
					@Override
					public void isLoginLimit(boolean isLoginLimit) {
						// Runs once the under-age check answers; the isLoginLimit flag is not
						// read, so every answer leads to the login report, saving and dismissal
						// below.
						LoginResult result = new LoginResult(uid, time, tokenId, uname);
						// code is 0 here; registPassword is the value captured at submit, not read
						// again from the field.
						SDKEntry.getSdkInstance().getCallBack().onLoginCallback(code, result, registPassword);
						SDKEntry.getSdkInstance().logined = true;
						// Saved in the deepsea_self preferences; the password is the field's text
						// at the moment this callback fires, and commit writes synchronously.
						SharedPreferences.Editor editor = getViewContext().getSharedPreferences("deepsea_self", Context.MODE_PRIVATE).edit();
						editor.putString("username", uname);
						editor.putString("password", passwordEdit.getText().toString());
						editor.putString("isPush", "true");
						editor.commit();
						// Which toast appears depends on whether the screenshot of the dialog
						// succeeded.
						if (ScreenshotUtil.shotByDialog(getViewContext(), getDialogView())) {
							ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_regist_suc_screen")));
						} else {
							ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_regist_suc")));
						}
                        dismissDiglogView();
					}
				}, true);
            } else if (code == -4) {
                // -4 covers a rejected account: the USER_EXISTS marker gets the localized message,
                // and any other content is shown as received.
                if (content.equals("USER_EXISTS")) {
                    ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_sh_user_existed")));
                } else {
                    ToastUtil.show(getViewContext(), content.toString());
                }
                // A new name, "n" followed by Utils.getRandomInt(7), replaces the rejected one so
                // the user can submit again.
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

    /**
     * 获取随机的注册用户名和密码
     *
     * @param data
     */
    @Override
    public void receiveUserGetRandomRegistAccount(int code, String data) {
        try {
            // The code argument is not checked; data that is not JSON only logs an error and
            // leaves both fields as they were.
            JSONObject jsonRandom = new JSONObject(data);
            // optString avoids an exception when uname is missing.
            accountEdit.setText(jsonRandom.optString("uname"));
            // The password is generated locally rather than taken from the response.
            passwordEdit.setText(Utils.getRandomInt(7));
        } catch (JSONException e) {
            Logger.e("Constant.INIT_FAILED : " + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each branch resolves an id by name and compares it; the navigation branches open their
        // target dialog before dismissing this one.
        if (viewId == ResourceUtil.getId(getViewContext(), "reg_back_btn")) {
            DialogManager.getInstance().startDialogView(getViewContext(), LoginView.class);
            dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "phone_reg_btn")) {
            DialogManager.getInstance().startDialogView(getViewContext(), PhoneRegistView.class);
            dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "reg_compete_btn")) {
            // Registration is refused until the agreement box is checked.
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_should_agree_regist_terms")));
                return;
            }
            // Stored before the request so receiveUserRegist can pass the submitted password on.
            registPassword = passwordEdit.getEditableText().toString();
            presenter.userRegist(getViewContext(), accountEdit.getEditableText().toString(), registPassword);
        } else if (viewId == ResourceUtil.getId(getViewContext(), "tv_registration_terms")) {
            //注册协议
            DialogManager.getInstance().startDialogView(getViewContext(), RegisterTermsView.class);
        } else if (viewId == ResourceUtil.getId(getViewContext(), "tv_user_agreement")) {
            //用户协议
            String url = Utils.getParamCnfValuebyKey(getViewContext(), "param.cnf", "USER_AGREEMENT");
            // A configured value without "http", such as a missing entry, falls back to the
            // built-in address.
            if (!url.contains("http")){
                url = "https://terms.example/clause/common.html";
            }
            // RegisterTermsWebView reads this "url" key from its intent extras.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Utils.startActivity(getViewContext(), RegisterTermsWebView.class, bundle);
        } else if (viewId == ResourceUtil.getId(getViewContext(), "tv_privacy_policy")) {
            //隐私政策
            String url = Utils.getParamCnfValuebyKey(getViewContext(), "param.cnf", "PRI_POLICY");
            if (!url.contains("http")){
                url = "https://terms.example/clause/index.html";
            }
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Utils.startActivity(getViewContext(), RegisterTermsWebView.class, bundle);
        } else if (viewId == ResourceUtil.getId(getViewContext(), "show_pwd_btn")) {
            // pwdVisible starts as true, so the first tap masks the password and shows the hide
            // icon, and the next tap reveals it again.
            if (!pwdVisible) {
                pwdVisible = true;
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "nto_sh_show_pwd"));
            } else {
                pwdVisible = false;
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "nto_sh_hide_pwd"));
            }
        } else if (viewId == ResourceUtil.getId(getViewContext(), "iv_clean_text")) {
            // Only the account is cleared; the password is left as it is.
            accountEdit.setText("");
        }
    }

    /**
     * Tracks the state the eye button last set, not the field's initial masking.
     */
    private boolean pwdVisible = true;
    private UnderAgeHelper underAgeManager;

}
