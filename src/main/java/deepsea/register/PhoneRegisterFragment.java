/*
 * Runs phone-number registration in two calls: the user types a number, asks for a verification
 * code, then submits the number and code. A successful submit opens the set-password screen and
 * passes it the phone and the returned token. After the code request succeeds, the code button
 * stays disabled for 60 seconds while a CountDownTimer rewrites its label each second, then
 * re-enables it. The presenter sends replies back through the PhoneRegisterCallback methods, and
 * each one branches on a numeric result code. Every view and string is looked up by resource name
 * through ResourceUtil.
 */
package deepsea.register;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import sdk.deepsea.base.BaseFragment;
import qs921.deepsea.SecondUi.FragmentSwitcher;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.widget.ColorButton;

public class PhoneRegisterFragment extends BaseFragment<PhoneRegisterCallback, RegistPresenter> implements View.OnClickListener, PhoneRegisterCallback {
    public static String PAGE_TYPE = "PhoneRegisterFragment";
    private CheckBox agreeCheckBox;
    private ColorButton codeButton;
    private ColorButton gotoPwdButton;
    private EditText codeInput;
    private EditText accountInput;
    private Button loginButton;
    private TextView agreeText;
    private String token;
    private String phone;
    /**
     * The timer initialiser below reads these two fields, so they must stay declared above
     * countDownTimer.
     */
    private long countdownMillis = 60 * 1000; //总时长
    private long intervalMillis = 1000; //间隔时长
    /**
     * Built once for each fragment instance and only started from receiveUserGetRegistCode; each
     * tick shows the base text plus whole seconds left, so 42500 ms remaining gives "42s".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, intervalMillis) {
        //每次间隔回调，会提供剩余多少毫秒
        @Override
        public void onTick(long millisUntilFinished) {
            // getActivity() can return null once the fragment is detached; the resulting exception
            // is caught and printed, so a late tick cannot crash the app.
            try {
                if (codeButton != null) {
                    codeButton.setText(getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_sh_get_code_time")) + (millisUntilFinished / 1000) + "s");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //结束时回调
        @Override
        public void onFinish() {
            try {
                if (codeButton != null) {
                    // Restores the button to its clickable default; onClick and the teardown
                    // methods also call onFinish directly to force this reset early.
                    codeButton.setEnabled(true);
                    codeButton.setText(ResourceUtil.getStringId(getActivity(), "nto_sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    };

    @Override
    protected RegistPresenter createPresenter() {
        return new RegistPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_register_phone");
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        isShowHead(false);
        loginButton = view.findViewById(ResourceUtil.getId(getActivity(), "bt_enter_login"));
        gotoPwdButton = view.findViewById(ResourceUtil.getId(getActivity(), "bt_goto_setpwd"));
        codeButton = view.findViewById(ResourceUtil.getId(getActivity(), "bt_getcode"));
        accountInput = view.findViewById(ResourceUtil.getId(getActivity(), "et_input_account"));
        codeInput = view.findViewById(ResourceUtil.getId(getActivity(), "et_input_code"));
        loginButton.setOnClickListener(this);
        gotoPwdButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        agreeText = view.findViewById(ResourceUtil.getId(getActivity(), "tv_agree"));
        agreeText.setOnClickListener(this);
        agreeCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "checkbox"));
        // The current text is wrapped in a SpannableStringBuilder with no spans added, so the
        // shown text does not change.
        String agreeP = agreeText.getText().toString();
        SpannableStringBuilder spannable = new SpannableStringBuilder(agreeP);
        agreeText.setText(spannable);
    }

    @Override
    public void receiveUserGetRegistCode(int code, String response) {
        Logger.i("receiveUserGetRegistCode==code==" + code + "===response==" + response);
        // Code 0 means the server sent a code: the button is locked and shows "60s" until the
        // timer's ticks take over the label.
        if (code == 0) {
            codeButton.setEnabled(false);
            codeButton.setText("60s");
            countDownTimer.start();
        } else if (code == -4) {
            ToastUtil.show(getActivity(), response);
        } else {
            ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_get_phone_code_fail")));
        }
    }

    @Override
    public void receiveUserPhoneRegist(int code, String response) {
        // On success the response string itself is the token. The phone is read again from the
        // input box, and the bundle keys "phone" and "token" must match the ones
        // PhoneSetPwdFragment reads.
        if (code == 0) {
            token = response;
            //加载另一个页面
            Bundle bundle = new Bundle();
            bundle.putString("phone", accountInput.getText().toString());
            bundle.putString("token", token);
            FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_set_pwd"), bundle);
        } else if (code == -7) {
            ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_phone_has_band")));
        } else if (code == -8) {
            ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_account_has_band")));
        } else {
            ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_input_phone_code_fail")));
        }
    }

    /**
     * Required by the callback interface; this screen only sends code and register requests, so
     * these two stay empty.
     */
    @Override
    public void receiveUserPhoneSetPwd(int code, String response) {
    }

    @Override
    public void receiveUserLogin(int code, String response) {
    }

    @Override
    public void onClick(View view) {
        // Each click compares the view id against ids looked up by resource name, so the layout
        // ids must match these strings.
        if (view.getId() == ResourceUtil.getId(getActivity(), "bt_enter_login")) {
            FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "tv_agree")) {
            // The "type" argument tells RegisterItemFragment to come back to this phone screen
            // when its button is pressed.
            Bundle bundle = new Bundle();
            bundle.putString("type", PAGE_TYPE);
            FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_register_item"), bundle);
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "bt_getcode")) {
            // The raw input text goes to the presenter with no local checks; getting a code does
            // not require the terms checkbox.
            presenter.userGetRegistCode(getActivity(), accountInput.getEditableText().toString());
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "bt_goto_setpwd")) {
            // Submitting requires the terms checkbox; while it is unchecked only a toast is shown
            // and nothing is sent.
            if (!agreeCheckBox.isChecked()) {
                ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_should_agree_regist_terms")));
            } else {
                // onFinish resets the code button first, and cancel then stops any remaining
                // ticks.
                if (countDownTimer != null) {
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                }
                // The number is kept in the field when the request is sent; receiveUserPhoneRegist
                // reads the input again instead of this field.
                phone = accountInput.getEditableText().toString();
                presenter.userPhoneRegist(getActivity(), phone, codeInput.getEditableText().toString());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Resets and stops the timer before the view goes away so no tick writes to a torn-down
        // button; onDestroy repeats the same reset and cancel.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
