/*
 * Shows the user-center dialog for recovering a password by sending the account and a contact,
 * either email or phone, to the presenter. onConvertView positions the window, wires the tab
 * buttons and rewords the contact input for phone when Constants.emailBindEnabled is false. A
 * commit click stores the contact text in a field and calls the presenter, and receiveUserFindPwd
 * later reads that stored value to word its success toast. Tab buttons swap this dialog for
 * sibling dialogs through DialogManager, and the same flag gates the email tab.
 */
package qs921.deepsea.usercenter.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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
import qs921.deepsea.usercenter.UserFindPwdPresenter;
import qs921.deepsea.usercenter.UserFindPwdView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ViewHolder;

public class SYFindPwdView extends BaseDialog<UserFindPwdView, UserFindPwdPresenter> implements View.OnClickListener, UserFindPwdView {

    private TextView backView;
    private Button modifyPwdButton;
    private Button findPwdButton;
    private Button bandEmailButton;
    private Button bandPhoneButton;
    private Button commitButton;

    private EditText accountEdit;
    private EditText contactEdit;
    /**
     * Holds the contact text captured at commit and read by receiveUserFindPwd; it is null until
     * the first commit click, so the reply method relies on a commit having run first.
     */
    private String contact;
    private TextView findPwdTipText;
    private TextView phoneText;

    public SYFindPwdView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected UserFindPwdPresenter createPresenter() {
        return new UserFindPwdPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sy_sh_user_center_find_pwd_dialog");
    }

    @Override
    protected void onConvertView(ViewHolder viewHolder) {
        Window window = viewHolder.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Requires an Activity context; the offset is 10% of the display height in landscape and
        // 20% in portrait, e.g. a 1080 px landscape height gives y = 108.
        Display display = ((Activity) getViewContext()).getWindowManager().getDefaultDisplay();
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

        // The find-password tab is the current screen, so it is disabled, and onClick has no
        // branch for find_pwd.
        findPwdButton.setEnabled(false);

        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        // The contact input uses the layout id confirm_pwd_edit.
        contactEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));
        phoneText = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "tv_phone_text"));
        findPwdTipText = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "tv_findpwd_tip"));
        // With email binding off, the label, hint and tip switch to phone wording; otherwise the
        // layout's own text stays.
        if (!Constants.emailBindEnabled){
            phoneText.setText(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_phone"));
            contactEdit.setHint(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_phone_input"));
            findPwdTipText.setText(ResourceUtil.getStringId(getViewContext(),"nto_sh_tip_find_pwd_tip"));
        }
        // 用sharedpreferences直接获取用户的账号
        accountEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username"));
    }

    @Override
    public void receiveUserFindPwd(int retCode, String data) {
        // On success, a contact containing @ is treated as an email and any other value as a phone
        // number when the toast is chosen; -1, -2, -10 and -11 have their own toasts, and other
        // codes do nothing.
        if (retCode == 0) {
            if (contact.contains("@")) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_find_pwd_mail")));
            } else {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_find_pwd_phone")));
            }
            dismissDiglogView();
        } else if (retCode == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_find_pwd_fail")));
        } else if (retCode == -2) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_find_pwd_param_error")));
        } else if (retCode == -10) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_find_pwd_email_error")));
        } else if (retCode == -11) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_find_pwd_phone_error")));
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Compares resolved ids on each click; unlike the phone dialog, there is no countdown to
        // stop before switching.
        if (vId == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
            DialogManager.getInstance().startDialogView(getViewContext(), SYModifyPwdView.class);
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "usercener_back")) {
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "band_email")) {
            // The email tab opens only when email binding is enabled; otherwise a not-opened toast
            // shows and this dialog stays.
            if (Constants.emailBindEnabled){
                DialogManager.getInstance().startDialogView(getViewContext(), SYBandEmailView.class);
                dismissDiglogView();
            } else {
                ToastUtil.show(getViewContext(),getViewContext().getString(
                        ResourceUtil.getStringId(getViewContext(), "nto_sh_unopened_tip")));
            }
        } else if (vId == ResourceUtil.getId(getViewContext(), "band_phone")) {
            DialogManager.getInstance().startDialogView(getViewContext(), SYBandPhoneView.class);
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            // Saves the contact before the request, so the reply handler words its toast from the
            // exact value that was sent, even if the field changes meanwhile.
            contact = contactEdit.getEditableText().toString();
            presenter.userFindPwd(getViewContext(), accountEdit.getEditableText().toString(), contact);

        }
    }
}
