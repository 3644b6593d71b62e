/*
 * Shows the user-center dialog for binding a phone number to the signed-in account, placed near
 * the top of the screen. onConvertView wires the tab buttons, the inputs and an SMS observer. A
 * get_code click asks the presenter for a code, and receiveUserBandPhoneGetCode starts a 60-second
 * countdown on that button when the reply is 0. The commit click sends account, password, phone
 * and code, and receiveUserBandPhone reports the result. The awaitingSmsCode flag is shared by the
 * reply handlers and the SMS handler and decides whether an incoming code is copied into the code
 * field.
 */
package qs921.deepsea.usercenter.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sdk.deepsea.base.BaseDialog;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.usercenter.UserBandPhonePresenter;
import qs921.deepsea.usercenter.UserBandPhoneView;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.SmsContentObserver;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ViewHolder;

/**
 * Serves as both the dialog and the UserBandPhoneView that the presenter from createPresenter
 * reports to through the two receive methods.
 */
public class SYBandPhoneView extends BaseDialog<UserBandPhoneView, UserBandPhonePresenter>
        implements View.OnClickListener, UserBandPhoneView {

    private TextView backView;
    private Button modifyPwdButton;
    private Button findPwdButton;
    private Button bandEmailButton;
    private Button bandPhoneButton;
    private Button commitButton;

    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private SmsContentObserver smsObserver;
    /**
     * Set true when a code request succeeds, and by some bind replies; the SMS handler fills the
     * code field only while it is true and clears it after the first fill.
     */
    private boolean awaitingSmsCode = false;

    public SYBandPhoneView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected UserBandPhonePresenter createPresenter() {
        return new UserBandPhonePresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sy_sh_user_center_band_phone_dialog");
    }

    @Override
    protected void onConvertView(ViewHolder viewHolder) {
        Window window = viewHolder.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Casts the view context to Activity, so this dialog must be built with an Activity
        // context or the cast throws.
        Display display = ((Activity) getViewContext()).getWindowManager().getDefaultDisplay();
        int orientation = getViewContext().getResources().getConfiguration().orientation;
        // Pushes the top-gravity window down by a share of the display height: 10% in landscape
        // and 20% in portrait, e.g. a 1920 px tall portrait display gives y = 384; any other
        // orientation value keeps the window's existing y.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.y = (int) (display.getHeight() * 0.1);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.y = (int) (display.getHeight() * 0.2);
        }
        window.setAttributes(lp);
        backView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
        modifyPwdButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "modify_pwd"));
        findPwdButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "find_pwd"));
        bandEmailButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "band_email"));
        bandPhoneButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "band_phone"));
        commitButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));

        modifyPwdButton.setOnClickListener(this);
        findPwdButton.setOnClickListener(this);
        bandEmailButton.setOnClickListener(this);
        bandPhoneButton.setOnClickListener(this);

        backView.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // The phone tab is the current screen, so it is disabled, and onClick has no branch for
        // band_phone.
        bandPhoneButton.setEnabled(false);

        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        pwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        // The phone number input uses the layout id new_pwd_edit and the password input uses
        // old_pwd_edit, so these ids must stay in step with the layout.
        phoneEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
        codeEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "code_edit"));
        getCodeButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "get_code"));

        getCodeButton.setOnClickListener(this);

        // The observer is set up only when the layout supplies a code field, because its handler
        // writes into that field.
        if (codeEdit != null) {
            // Fill the code field from incoming SMS while a code is awaited
            smsObserver = new SmsContentObserver(getViewContext(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Ignores other message kinds and any code that arrives while no request is
                    // pending, so later messages do not overwrite the first filled code.
                    if (msg.what == SmsContentObserver.MSG_SMS_CODE && awaitingSmsCode) {
                        String code = msg.obj.toString();
                        codeEdit.setText(code);
                        awaitingSmsCode = false;
                    }
                }
            });
            Uri uri = Uri.parse("content://sms");
            // Watches the whole SMS provider tree because notifyForDescendants is true, so changes
            // under any sms sub-URI reach the observer.
            getViewContext().getContentResolver().registerContentObserver(uri, true, smsObserver);
            smsObserver.unregisterOnDismiss(viewHolder);
        }

        // 用sharedpreferences直接获取用户的账号
        accountEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username"));
    }

    @Override
    public void receiveUserBandPhoneGetCode(int retCode, String data) {
        // A reply of 0 starts the wait for an SMS code and locks the button for the countdown; -1,
        // -7, -8 and -9 each show their own failure toast, and any other code leaves the dialog
        // unchanged.
        if (retCode == 0) {
            awaitingSmsCode = true;
            getCodeButton.setEnabled(false);
            // Sets placeholder text right away; onTick then rewrites it with the localized label
            // plus the seconds left.
            getCodeButton.setText("60s");
            codeCountDown.start();
        } else if (retCode == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_get_phone_code_fail")));
        } else if (retCode == -7) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_phone_hasband")));
        } else if (retCode == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_account_hasband")));
        } else if (retCode == -9) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_pwd_error")));
        }
    }

    @Override
    public void receiveUserBandPhone(int retCode, String data) {
        // On success the countdown is reset before closing, so the get-code button is re-enabled;
        // -1 shows a failure toast and 2 only sets the awaiting flag.
        if (retCode == 0) {
            awaitingSmsCode = true;
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_phone_success")));
            cancelCountDown();
            dismissDiglogView();
        } else if (retCode == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_phone_fail")));
        } else if (retCode == 2) {
            awaitingSmsCode = true;
        }
    }

    /**
     * Compares the clicked id against ids resolved by name on each click; the three tab branches
     * stop the countdown, open the matching sibling dialog and then dismiss this one, while back
     * only dismisses.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
            cancelCountDown();
            DialogManager.getInstance().startDialogView(getViewContext(), SYModifyPwdView.class);
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "find_pwd")) {
            cancelCountDown();
            DialogManager.getInstance().startDialogView(getViewContext(), SYFindPwdView.class);
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "usercener_back")) {
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "band_email")) {
            cancelCountDown();
            DialogManager.getInstance().startDialogView(getViewContext(), SYBandEmailView.class);
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "get_code")) {
            // Requests a code with the current account, password and phone text; the countdown
            // starts later, in receiveUserBandPhoneGetCode, and only when the reply is 0.
            presenter.userBandPhoneGetCode(getViewContext(), accountEdit.getEditableText().toString(),
                    pwdEdit.getEditableText().toString(), phoneEdit.getEditableText().toString());
        } else if (vId == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            // The countdown is reset before the bind request, so the get-code button is usable
            // again whatever the result.
            cancelCountDown();
            presenter.userBandPhone(getViewContext(), accountEdit.getEditableText().toString(),
                    pwdEdit.getEditableText().toString(), phoneEdit.getEditableText().toString(),
                    codeEdit.getEditableText().toString());
        }
    }

    /**
     * These two fields must stay declared above codeCountDown, because instance initializers run
     * in textual order and the timer reads them when the dialog object is built.
     */
    private long totalMillis = 60000;
    private long intervalMillis = 1000;
    /**
     * One timer per dialog, created at construction; each successful code request calls start on
     * it, which runs the same 60-second span with 1-second ticks.
     */
    private CountDownTimer codeCountDown = new CountDownTimer(totalMillis, intervalMillis) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null) {
                    // Appends the whole seconds left to the localized label, e.g. 42500 ms
                    // remaining shows the label followed by 42s.
                    getCodeButton.setText(getViewContext().getString(ResourceUtil
                            .getStringId(getViewContext(), "nto_sh_get_code_time")) + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                if (getCodeButton != null) {
                    // Re-enables the button and restores its label through the resource-id
                    // overload of setText.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "nto_sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Calls onFinish by hand before cancel, because CountDownTimer.cancel stops the ticks without
     * calling onFinish; this returns the button to its enabled, labelled state even when the timer
     * never ran.
     */
    private void cancelCountDown() {
        if (codeCountDown != null) {
            codeCountDown.onFinish();
            codeCountDown.cancel();
        }
    }
}
