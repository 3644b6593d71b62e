/*
 * Dialog in the user center for binding an email address, sent together with the typed account and
 * password. onConvertView first places the window near the top of the screen, then wires the tab
 * buttons and fills in the saved username. A commit click sends account, password and email to
 * UserBandEmailPresenter. Its result arrives in receiveUserBandEmail as a code, which is shown as
 * either a tip dialog or a toast. The other tab buttons switch to the SY modify-password,
 * find-password or bind-phone dialogs and close this one.
 */
package qs921.deepsea.usercenter.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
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
import qs921.deepsea.usercenter.UserBandEmailPresenter;
import qs921.deepsea.usercenter.UserBandEmailView;
import qs921.deepsea.usercenter.activity.BindTipDialog;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ViewHolder;

public class SYBandEmailView extends BaseDialog<UserBandEmailView, UserBandEmailPresenter> implements View.OnClickListener, UserBandEmailView {
    private TextView backView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText emailEdit;
    private Button commitButton;
    private Button modifyPwdButton;
    private Button findPwdButton;
    private Button bandEmailButton;
    private Button bandPhoneButton;

    public SYBandEmailView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected UserBandEmailPresenter createPresenter() {
        return new UserBandEmailPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sy_sh_user_center_band_email_dialog");
    }

    @Override
    protected void onConvertView(ViewHolder viewHolder) {
        // Anchors the window to the top and pushes it down by a share of the display height: 10%
        // in landscape, 20% in portrait. A 1080-pixel-high landscape display gives lp.y = 108; a
        // 1920-pixel-high portrait display gives 384. Any other orientation value leaves lp.y as
        // the window had it.
        Window window = viewHolder.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The cast requires the dialog's context to be an Activity; any other Context throws
        // ClassCastException here.
        Display display = ((Activity)getViewContext()).getWindowManager().getDefaultDisplay();

        int orientation = getViewContext().getResources().getConfiguration().orientation;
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
        // The bind-email button is disabled and has no branch in onClick, so it never acts on this
        // screen.
        bandEmailButton.setEnabled(false);
        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        // The password and email boxes use the layout ids old_pwd_edit and new_pwd_edit; the email
        // address is read from the second.
        pwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        emailEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));

        // Prefills the account from the deepsea_self username preference when that value is not
        // empty.
        String name = Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username");
        if (!TextUtils.isEmpty(name)){
            accountEdit.setText(name);
        }
    }

    /**
     * Each failure code shows one toast. On success this dialog stays open behind a BindTipDialog,
     * whose positive button closes the tip and clears the password and email boxes while the
     * account stays filled.
     */
    @Override
    public void receiveUserBandEmail(int code, String msg) {
        // result codes: 0 success; 1, -7, -8 and -9 have their own failure message, any other code the general one
        if (code == 0){
            BindTipDialog.Builder customBuilder = new BindTipDialog.Builder(getViewContext());
            customBuilder
                    .setPositiveButton(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            customBuilder.dialogDismiss();
                            pwdEdit.setText(null);
                            emailEdit.setText(null);
                        }
                    });
            customBuilder.Create().show();
        }else if(code == 1){
            ToastUtil.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_email_fail_1")));
        }else if(code == -7){
            ToastUtil.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_email_fail_7")));
        }else if(code == -8){
            ToastUtil.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_email_fail_8")));
        }else if(code == -9) {
            ToastUtil.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_email_fail_9")));
        }else{
            ToastUtil.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_email_fail_fu1")));
        }
    }

    @Override
    public void onClick(View v) {
        // Navigation branches open the target dialog first and then dismiss this one. The commit
        // branch keeps the dialog open and waits for receiveUserBandEmail.
        int viewId = v.getId();
        if (viewId == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
            DialogManager.getInstance().startDialogView(getViewContext(), SYModifyPwdView.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "find_pwd")) {
            DialogManager.getInstance().startDialogView(getViewContext(), SYFindPwdView.class);
            this.dismissDiglogView();
        }  else if (viewId == ResourceUtil.getId(getViewContext(), "usercener_back")){
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "band_phone")){
            DialogManager.getInstance().startDialogView(getViewContext(), SYBandPhoneView.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            // Inputs are passed exactly as typed, with no checks here, so empty strings reach the
            // presenter unchanged.
            presenter.userBandEmail(getViewContext(), accountEdit.getEditableText().toString(),
                    pwdEdit.getEditableText().toString(),
                    emailEdit.getEditableText().toString());
        }
    }
}
