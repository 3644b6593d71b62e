/*
 * Dialog in the user center where the user changes a password. A commit click stores the typed
 * account and new password in fields and passes all four inputs to UserModifyPwdPresenter. The
 * presenter's answer comes back through receiveUserModifyPwd. On success, that method saves the
 * new password to the deepsea_self preferences, updates the local user table and closes the
 * dialog. The other tab buttons open the find-password, bind-email or bind-phone dialogs and close
 * this one.
 */
package qs921.deepsea.usercenter.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sdk.deepsea.base.BaseDialog;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.usercenter.UserModifyPwdPresenter;
import qs921.deepsea.usercenter.UserModifyPwdView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ButtonFactory;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.DimenUtil;
import qs921.deepsea.util.widget.ViewHolder;

public class ModifyPwdView extends BaseDialog<UserModifyPwdView, UserModifyPwdPresenter> implements View.OnClickListener, UserModifyPwdView {
    private TextView backView;
    private EditText accountEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private ColorButton commitButton;
    private Button modifyPwdButton;
    private Button findPwdButton;
    private Button bandEmailButton;
    private Button bandPhoneButton;
    private TextView titleBackView;

    /**
     * These hold the account and new password as they were at the last commit click.
     * receiveUserModifyPwd reads these fields, not the edit boxes, so edits made while the request
     * runs don't change what gets saved.
     */
    private String account;
    private String newPwd;

    public ModifyPwdView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_user_center_modify_pwd_dialog");
    }

    @Override
    protected UserModifyPwdPresenter createPresenter() {
        return new UserModifyPwdPresenter();
    }

    @Override
    protected void onConvertView(ViewHolder viewHolder) {
        backView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
        modifyPwdButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "modify_pwd"));
        findPwdButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "find_pwd"));
        bandEmailButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "band_email"));
        bandPhoneButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "band_phone"));
        commitButton = (ColorButton) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));
        modifyPwdButton.setOnClickListener(this);
        findPwdButton.setOnClickListener(this);
        bandEmailButton.setOnClickListener(this);
        bandPhoneButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // The modify-password button has no branch in onClick and is disabled here. Below, it gets
        // a shape filled with Constants.buttonColor1, built from a 2 dp value converted to pixels.
        modifyPwdButton.setEnabled(false);
        titleBackView=(TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"usercener_back"));
        titleBackView.setOnClickListener(this);

        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        oldPwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        newPwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
        confirmPwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));

        // Prefills the account from the username entry of the deepsea_self preferences.
        // TextUtils.isEmpty also covers null, so a missing or empty value leaves the box
        // untouched.
        String name = Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username");
        if (!TextUtils.isEmpty(name)){
            accountEdit.setText(name);
        }

        modifyPwdButton.setBackground(ButtonFactory.generateButtonShape(
                DimenUtil.dip2px(getViewContext(), 2.0F), Constants.buttonColor1));
    }

    /**
     * Only the four listed codes cause a reaction; any other code shows nothing and keeps the
     * dialog open. The success path dereferences account, so it relies on account and newPwd
     * having been set by an earlier commit click.
     */
    @Override
    public void receiveUserModifyPwd(int code, String msg) {
        // result codes: 0 success, -1 failed, -2 bad request parameters, -9 wrong password
        if (code == 0){
            ToastUtil.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "nto_shsdk_modify_pwd_success")));

            // commit() writes the preference synchronously, before the table update and the
            // dismissal that follow.
            SharedPreferences sharedPreferences = getViewContext().
                    getSharedPreferences("deepsea_self", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("password", newPwd);
            editor.commit();
            DatabaseHelper databaseHelper = new DatabaseHelper(getViewContext());
            // Single quotes in the stored value and in the account are doubled so each stays one
            // SQL string literal; an account ab'c becomes where name = 'ab''c'. The time column
            // gets the current epoch milliseconds as text.
            databaseHelper.excuteSql("update user set time = '" + System.currentTimeMillis() +
                    "'," + "pwd = '" + DatabaseHelper.hashPwd(newPwd).replace("'", "''") + "' where name = '"
                    + account.replace("'", "''") + "'");

            // The dialog closes only on success, so after a failure the inputs stay in place for
            // another try.
            dismissDiglogView();
        }else if (code == -1){
            ToastUtil.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "nto_shsdk_modify_pwd_fail")));
        }else if (code == -2){
            ToastUtil.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "nto_shsdk_http_param_error")));
        }else if (code == -9){
            ToastUtil.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "nto_shsdk_input_wrong_pwd")));
        }
    }

    @Override
    public void onClick(View v) {
        // Each navigation branch opens the next dialog before dismissing this one. The band_email
        // branch does this only when Constants.emailBindEnabled is true; otherwise it shows a
        // not-open tip and the dialog stays.
        int viewId = v.getId();
        if (viewId == ResourceUtil.getId(getViewContext(), "find_pwd")) {
            DialogManager.getInstance().startDialogView(getViewContext(), FindPwdView.class);
            this.dismissDiglogView();
        }  else if (viewId == ResourceUtil.getId(getViewContext(), "usercener_back")){
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "band_email")){
            if (Constants.emailBindEnabled) {
                DialogManager.getInstance().startDialogView(getViewContext(), BandEmailView.class);
                this.dismissDiglogView();
            } else {
                ToastUtil.show(getViewContext(), getViewContext().getString(
                        ResourceUtil.getStringId(getViewContext(), "nto_sh_unopened_tip")));
            }
        } else if (viewId == ResourceUtil.getId(getViewContext(), "band_phone")){
            DialogManager.getInstance().startDialogView(getViewContext(), BandPhoneView.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            // Only the account and new password are kept for the success path. The old and confirm
            // passwords are read here and passed on without being stored.
            account = accountEdit.getEditableText().toString();
            newPwd = newPwdEdit.getEditableText().toString();
            presenter.userModifyPwd(getViewContext(), account,
                    oldPwdEdit.getEditableText().toString(),
                    newPwd,
                    confirmPwdEdit.getEditableText().toString());
        }
    }
}
