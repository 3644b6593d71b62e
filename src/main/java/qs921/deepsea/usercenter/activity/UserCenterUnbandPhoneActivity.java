/*
 * Unbinds the phone number from the current user in two steps. Tapping get-code asks the presenter
 * to send a code, and tapping commit sends the typed code with the user id. Status 0 from the code
 * request disables the get-code view and starts a 60-second countdown that shows the seconds left
 * and re-enables the view at the end. On commit and on destroy the countdown is ended at once by
 * calling onFinish directly and then cancel, which restores the view immediately. A successful
 * unbind shows a tip and reopens the user center with CLEAR_TOP.
 */
package qs921.deepsea.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import sdk.deepsea.base.BaseActivity;
import qs921.deepsea.usercenter.UserUnBandPhoneView;
import qs921.deepsea.usercenter.UserUnBandPhonePresenter;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ToastUtil;

public class UserCenterUnbandPhoneActivity extends BaseActivity<UserUnBandPhoneView, UserUnBandPhonePresenter> implements OnClickListener, UserUnBandPhoneView {
    private TextView phoneNumberView;
    private TextView accountNumberView, commitView, getCodeView;
    private EditText codeInput;
    /**
     * 60 000 ms in total with a tick every 1000 ms, so the label drops by one second per tick.
     */
    private long countdownMillis = 60 * 1000;
    private long tickIntervalMillis = 1000;
    /**
     * Field initializers run in order, so both durations above are set before this timer is built.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, tickIntervalMillis) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeView != null) {
                    String str = getString(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this, "nto_sh_get_code_time"));
                    // Integer division drops the leftover milliseconds: 59 400 ms left shows as
                    // 59s.
                    getCodeView.setText(str + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {
            try {
                if (getCodeView != null) {
                    getCodeView.setEnabled(true);
                    // setText with a resource id puts back the original get-code label.
                    getCodeView.setText(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this, "nto_sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this, "nto_sh_user_unbind_phone");
    }

    @Override
    protected UserUnBandPhonePresenter createPresenter() {
        return new UserUnBandPhonePresenter();
    }

    @Override
    protected void init() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "nto_shsdk_sure_unband_phone")));
        baseSetContentView(null);
        phoneNumberView = (TextView) findViewById(ResourceUtil.getId(this, "tv_unband_phone_number"));
        accountNumberView = (TextView) findViewById(ResourceUtil.getId(this, "tv_unband_account_number"));
        getCodeView = (TextView) findViewById(ResourceUtil.getId(this, "tv_unband_get_code"));
        codeInput = (EditText) findViewById(ResourceUtil.getId(this, "et_unband_code_input"));
        commitView = (TextView) findViewById(ResourceUtil.getId(this, "usercenter_unband_commit"));
        commitView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        phoneNumberView.setText(Constants.bindPhone);
        accountNumberView.setText(Constants.userName);
    }

    @Override
    public void receiveUserUnBandPhoneGetCode(int status, String msg) {
        // Only status 0 starts the countdown; the fixed 60s text shows until the first tick
        // replaces it.
        if (status == 0) {
            getCodeView.setEnabled(false);
            getCodeView.setText("60s");
            countDownTimer.start();
        } else if (status == -11) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_sh_your_account_unbind_phone")));
        } else if (status == -2) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_find_pwd_param_error")));
        } else if (status == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_sh_your_send_code_error")));
        }
    }

    @Override
    public void receiveUserUnBandPhone(int status, String msg) {
        if (status == 0) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_sh_unband_success_tip")));
            Bundle bundle = new Bundle();
            bundle.putString("status", "usercenter");
            Utils.startActivity(UserCenterUnbandPhoneActivity.this, UserCenterActivity.class, bundle,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (status == -11) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_sh_your_account_unbind_phone")));
        } else if (status == -2) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_find_pwd_param_error")));
        } else if (status == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_sh_your_send_code_error")));
        } else {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_request_time_out_tip")));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "tv_unband_get_code")) {
            presenter.userUnBandPhoneGetCode(this, Constants.uid);
        } else if (id == ResourceUtil.getId(this, "usercenter_unband_commit")) {
            // onFinish is called by hand because cancel alone would leave the view disabled and
            // showing countdown text; cancel then stops further ticks.
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
            // The code is sent exactly as typed, even when empty.
            presenter.userUnBandPhone(this, Constants.uid, codeInput.getEditableText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the countdown before the Activity goes away so that no later tick updates its
        // views.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
