/*
 * Dialog for certifying by phone: the user requests a verification code, waits out a 60-second
 * countdown before asking again, and submits the phone and the code. Clicks go through onClick to
 * PhoneCertificationPresenter, whose replies come back as receiveGetCertificationCode and
 * receiveReqCertification. One CountDownTimer drives the get-code label. Every path that closes or
 * submits the dialog stops the timer first so that the label is restored, and a switch link swaps
 * this dialog for the ID-based one.
 */
package qs921.deepsea.certification;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.deepsea.base.BaseDialog;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.ViewHolder;

public class PhoneCertificationView extends BaseDialog<PhoneCertificationCallback, PhoneCertificationPresenter>
        implements View.OnClickListener, PhoneCertificationCallback {

    /**
     * These fields are static, so they hold the views of the most recently converted dialog; the
     * timer callbacks update whichever label is held there.
     */
    private static EditText codeInput, phoneInput;
    private static TextView getCodeText, switchModeText;
    private static ColorButton certifyButton, uncertifiedButton;
    private static ImageView closeImage;

    public PhoneCertificationView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected PhoneCertificationPresenter createPresenter() {
        return new PhoneCertificationPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_certification_dialog");
    }

    @Override
    protected void onConvertView(ViewHolder holder) {
        // The logo is hidden when the global flag is off.
        if (!Constants.showLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        phoneInput = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "et_phone_input"));
        codeInput = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "et_code_input"));
        getCodeText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "tv_get_code"));
        switchModeText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "tv_switch_mode"));
        uncertifiedButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "bt_uncer"));
        certifyButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "bt_cer"));
        closeImage = (ImageView) holder.getView(ResourceUtil.getId(getViewContext(), "iv_close"));
        switchModeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        switchModeText.getPaint().setAntiAlias(true);
        getCodeText.setOnClickListener(this);
        uncertifiedButton.setOnClickListener(this);
        certifyButton.setOnClickListener(this);
        switchModeText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }



    /**
     * Declared before countDownTimer because field initializers run in textual order; if placed
     * after it, both values would still be 0 when the timer is built.
     */
    private long countdownMillis = 1000 * 60;// 60秒的倒计时
    private long countdownInterval = 1000;// 间隔时间
    private CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, countdownInterval) {
        @Override
        public void onTick(final long millisUntilFinished) {
            try {
                // Each tick shows the label followed by the whole seconds left; for example, 45300
                // ms left shows the label followed by 45s.
                if (getCodeText != null) {
                    getCodeText.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(),
                            "nto_sh_get_code")) + (millisUntilFinished / 1000) + "s");
                }

            } catch (Exception e) {
                // Any exception during the update is printed and swallowed, so a tick does not end
                // the countdown.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                if (getCodeText != null) {
                    // Re-enables the label and resets it to the string resource, using the
                    // resource-id overload of setText.
                    getCodeText.setEnabled(true);
                    getCodeText.setText("");
                    getCodeText.setText(ResourceUtil.getStringId(getViewContext(),
                            "nto_sh_get_code"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void receiveGetCertificationCode(int code, String message) {
        if (code == presenter.RESULT_CODE_GET_PHONE_CODE_SUCCESS) {
            // The label stays disabled during the countdown so that no second code can be
            // requested; "60s" is shown until the first tick replaces it.
            getCodeText.setEnabled(false);
            getCodeText.setText("60s");
            countDownTimer.start();
        } else if (code == presenter.RESULT_CODE_GET_PHONE_CODE_FAIL) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),
                    "nto_shsdk_get_phone_code_fail")));
        } else if (code == presenter.RESULT_CODE_GET_PHONE_HASBAND_FAIL) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),
                    "nto_shsdk_band_phone_hasband")));
        } else if (code == presenter.RESULT_CODE_GET_PHONE_PIN_HASBAND_FAIL) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),
                    "nto_shsdk_band_account_hasband")));
        } else if (code == presenter.RESULT_CODE_GET_PHONE_PWD_ERROR) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),
                    "nto_shsdk_band_pwd_error")));
        }
    }

    @Override
    public void receiveReqCertification(int code, String message) {
        // On success the countdown stops before the dialog closes; on failure the dialog stays
        // open with its current field values.
        if (code == presenter.RESULT_CODE_GET_PHONE_SUCCESS) {
            stopCountdown();
            dismissDiglogView();
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),
                    "nto_sh_id_certification_suc")));
        } else if (code == presenter.RESULT_CODE_GET_PHONE_FAIL) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),
                    "nto_shsdk_band_phone_fail")));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_get_code")) {
            presenter.getCertificationCode(getViewContext(), phoneInput.getEditableText().toString());
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_cer")) {
            // Submitting stops the countdown first, which re-enables the get-code label even if
            // the request then fails.
            stopCountdown();
            presenter.reqCertification(getViewContext(), phoneInput.getEditableText().toString(),
                    codeInput.getEditableText().toString());
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_switch_mode")) {
            // Switching closes this dialog and opens the ID certification dialog through
            // DialogManager.
            stopCountdown();
            dismissDiglogView();
            DialogManager.getInstance().startDialogView(getViewContext(), IdCertificationView.class);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_uncer")) {
            // Declining and closing both only stop the timer and close the dialog.
            stopCountdown();
            dismissDiglogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "iv_close")) {
            stopCountdown();
            dismissDiglogView();
        }
    }

    private void stopCountdown() {
        if (countDownTimer != null) {
            // onFinish is called directly to restore the label at once, because cancel alone never
            // calls it; cancel then stops any further ticks.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }
}
