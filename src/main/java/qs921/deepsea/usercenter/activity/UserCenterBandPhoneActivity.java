/*
 * Binds a phone number to the signed-in account in two steps: first request an SMS code, then
 * submit it with the password and number. The get-code reply stores a token, arms auto-fill and
 * starts a 60-second countdown that keeps the code button disabled. An SMS content observer posts
 * incoming codes to a handler, which fills the code field once per request. The countdown is
 * stopped before submit and in onDestroy, where the observer is also unregistered.
 */
package qs921.deepsea.usercenter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.deepsea.base.BaseActivity;
import qs921.deepsea.usercenter.UserBandPhonePresenter;
import qs921.deepsea.usercenter.UserBandPhoneView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.SmsContentObserver;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;

public class UserCenterBandPhoneActivity extends BaseActivity<UserBandPhoneView, UserBandPhonePresenter>
        implements View.OnClickListener, UserBandPhoneView {
    EditText phoneInput;
    EditText pwdInput;
    EditText codeInput;
    TextView commitView;
    TextView accountView;
    Button getCodeButton;
    private String token;
    /**
     * Set when a code has been requested, and cleared once the first SMS code fills the field, so
     * later messages do not overwrite it.
     */
    private boolean codeRequested = false;
    private SmsContentObserver smsObserver;

    /**
     * These must stay above countDownTimer. Field initializers run in text order, so the timer
     * gets 60000 ms and 1000 ms only because these are already set; placed below it, the timer
     * would read 0 for both.
     */
    private long countdownMillis = 60000L;
    private long intervalMillis = 1000L;


    @Override
    protected UserBandPhonePresenter createPresenter() {
        return new UserBandPhonePresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this, "nto_sh_user_band_phone");
    }

    @Override
    protected void init() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "nto_sh_band_phone")));
        super.baseSetContentView(null);
        phoneInput = (EditText) findViewById(ResourceUtil.getId(this, "et_phone_input"));
        codeInput = (EditText) findViewById(ResourceUtil.getId(this, "et_code_input"));
        pwdInput = (EditText) findViewById(ResourceUtil.getId(this, "et_pwd_input"));
        getCodeButton = (Button) findViewById(ResourceUtil.getId(this, "tv_get_code"));
        accountView = (TextView) findViewById(ResourceUtil.getId(this, "tv_band_account_number"));
        commitView = (TextView) findViewById(ResourceUtil.getId(this, "iv_phone_band_commit"));
        accountView.setText(Constants.userName);

        if (codeInput != null) {
            // This Handler binds to the looper of the thread that calls init, and handleMessage
            // updates codeInput on that thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case SmsContentObserver.MSG_SMS_CODE:
                            if (codeRequested) {
                                String code = msg.obj.toString();
                                codeInput.setText(code);
                                codeRequested = false;
                            }

                            break;
                        default:
                            break;
                    }

                }
            };
            smsObserver = new SmsContentObserver(this, handler);
            Uri uri=Uri.parse("content://sms");
            getContentResolver().
                    registerContentObserver(uri,true,smsObserver);
        }

        getCodeButton.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, intervalMillis) {
        // 在倒计时期间多次调用的方法
        @SuppressLint("SetTextI18n")
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null) {

                    // The label is the get-code-time text followed by whole seconds left. For
                    // example, 42500 ms left gives 42 by integer division, so the text is shown
                    // followed by 42s.
                    getCodeButton.setText(getString(
                            ResourceUtil.getStringId(UserCenterBandPhoneActivity.this, "nto_sh_get_code_time")) +
                            (millisUntilFinished / 1000) + "s");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // 倒计时结束后 调用的方法
        @SuppressLint("SetTextI18n")
        public void onFinish() {
            try {
                if (getCodeButton != null) {
                    // Re-enables the button that was disabled when the code was sent and restores
                    // its default label. onClick and onDestroy also call this method directly.
                    getCodeButton.setEnabled(true);

                    getCodeButton.setText(ResourceUtil.getStringId(UserCenterBandPhoneActivity.this, "nto_sh_get_code"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    @Override
    public void receiveUserBandPhoneGetCode(int code, String msg) {

        if (code == 0) {
            try {
                JSONObject obj = new JSONObject(msg);
                // getString throws when token is missing, and that is only logged. The countdown
                // still starts, and token keeps its previous value.
                token = obj.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            codeRequested = true;
            getCodeButton.setEnabled(false);
            // 60s is shown at once so the label matches countdownMillis before the timer updates
            // it.
            getCodeButton.setText("60s");
            countDownTimer.start();
        } else if (code == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_get_phone_code_fail")));
        } else if (code == -7) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_band_phone_hasband")));
        } else if (code == -8) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_band_account_hasband")));
        } else if (code == -9) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_band_pwd_error")));
        }
    }

    @Override
    public void receiveUserBandPhone(int code, String msg) {
        // On success the user center is reopened on its usercenter page with
        // FLAG_ACTIVITY_CLEAR_TOP. Of the failures, only -1 shows a toast.
        if (code == 0) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_band_phone_success")));
            Bundle bundle = new Bundle();
            bundle.putString("status", "usercenter");
            Utils.startActivity(this, UserCenterActivity.class, bundle,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (code == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_band_phone_fail")));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "tv_get_code")) {
            presenter.userBandPhoneGetCode(this, Constants.userName, pwdInput.getEditableText().toString(),
                    phoneInput.getEditableText().toString());
        } else if (v.getId() == ResourceUtil.getId(this, "iv_phone_band_commit")) {
            // Calling onFinish before cancel resets the code button at once; cancel alone would
            // leave it disabled with its countdown label.
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }

            // The code is read from the field, whether the user typed it or the SMS observer
            // filled it.
            presenter.userBandPhone(this, Constants.userName, pwdInput.getEditableText().toString(),
                    phoneInput.getEditableText().toString(), codeInput.getEditableText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        // Unregistering stops the observer from posting codes to this activity's handler after the
        // activity is gone.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }

        super.onDestroy();
    }
}
