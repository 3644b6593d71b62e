/*
 * Shows the user-center dialog for changing the account password. onConvertView positions the
 * window, wires the tab buttons and pre-fills the account from the deepsea_self preferences. A
 * commit click saves the account and the new password into fields and passes them, with the old
 * and confirm values, to the presenter. On a zero reply, receiveUserModifyPwd stores the new
 * password in preferences and updates the matching row of the local user table with a hash of it
 * and the current time. Other tabs switch to sibling dialogs through DialogManager.
 */
package qs921.deepsea.usercenter.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import qs921.deepsea.usercenter.UserModifyPwdPresenter;
import qs921.deepsea.usercenter.UserModifyPwdView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ViewHolder;

public class SYModifyPwdView extends BaseDialog<UserModifyPwdView, UserModifyPwdPresenter>
        implements View.OnClickListener, UserModifyPwdView {

    private TextView backView;
    private Button modifyPwdButton;
    private Button findPwdButton;
    private Button bandEmailButton;
    private Button bandPhoneButton;
    private Button commitButton;

    private EditText accountEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView titleBackView;
    /**
     * account and newPwd hold the values sent at commit, so the success reply writes exactly what
     * was submitted; both are null until the first commit.
     */
    private String account;
    private String newPwd;

    public SYModifyPwdView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sy_sh_user_center_modify_pwd_dialog");
    }

    @Override
    protected UserModifyPwdPresenter createPresenter() {
        return new UserModifyPwdPresenter();
    }

    @Override
    protected void onConvertView(ViewHolder viewHolder) {
        Window window = viewHolder.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Requires an Activity context; y becomes 10% of the display height in landscape or 20% in
        // portrait, e.g. an 800 px portrait height gives 160.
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

        // The current tab is disabled, and onClick has no modify_pwd branch.
        modifyPwdButton.setEnabled(false);

        // Resolves the same usercener_back id as backView, so it refers to the same view and leads
        // to the back branch.
        titleBackView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
        titleBackView.setOnClickListener(this);

        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        oldPwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        newPwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
        confirmPwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));
        // 用sharedpreferences直接获取用户的账号
        String userName = Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username");
        // An empty or missing saved name leaves the account field as the layout defines it.
        if (!TextUtils.isEmpty(userName)) {
            accountEdit.setText(userName);
        }
    }

    @Override
    public void receiveUserModifyPwd(int retCode, String data) {
        // Only a reply of 0 persists anything; -1, -2 and -9 show toasts, and other codes do
        // nothing.
        if (retCode == 0) {

            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_modify_pwd_success")));
            SharedPreferences sp = getViewContext().getSharedPreferences("deepsea_self", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // commit writes synchronously, so the stored password is updated before the dialog
            // closes.
            editor.putString("password", newPwd);
            editor.commit();
            DatabaseHelper helper = new DatabaseHelper(getViewContext());
            // Sets the row's time to the current epoch milliseconds and its pwd to
            // DatabaseHelper.hashPwd of the new password, matching rows by name; both string
            // values pass through escapeSql because they are concatenated into the statement.
            helper.excuteSql("update user set time = '" + System.currentTimeMillis() + "'," +
                    "pwd = '" + escapeSql(DatabaseHelper.hashPwd(newPwd)) + "' where name = '" + escapeSql(account) + "'");
            dismissDiglogView();
        } else if (retCode == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_modify_pwd_fail")));
        } else if (retCode == -2) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_http_param_error")));
        } else if (retCode == -9) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_input_wrong_pwd")));
        }

    }

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil, and null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onClick(View v) {
        // Tab branches open the sibling dialog before dismissing this one, while back only
        // dismisses.
        int vId = v.getId();
        if (vId == ResourceUtil.getId(getViewContext(), "find_pwd")) {
            DialogManager.getInstance().startDialogView(getViewContext(), SYFindPwdView.class);
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "usercener_back")) {
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "band_email")) {
            // The email tab is gated by Constants.emailBindEnabled; when it is off, a not-opened
            // toast shows and the dialog stays.
            if (Constants.emailBindEnabled){
                DialogManager.getInstance().startDialogView(getViewContext(), SYBandEmailView.class);
                dismissDiglogView();
            } else {
                ToastUtil.show(getViewContext(), getViewContext().getString(
                        ResourceUtil.getStringId(getViewContext(), "nto_sh_unopened_tip")));
            }
        } else if (vId == ResourceUtil.getId(getViewContext(), "band_phone")) {
            DialogManager.getInstance().startDialogView(getViewContext(), SYBandPhoneView.class);
            dismissDiglogView();
        } else if (vId == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            // Captures the account and new password for receiveUserModifyPwd; the old and confirm
            // values are read here and passed straight to the presenter.
            account = accountEdit.getEditableText().toString();
            newPwd = newPwdEdit.getEditableText().toString();
            presenter.userModifyPwd(getViewContext(), account, oldPwdEdit.getEditableText().toString(),
                    newPwd, confirmPwdEdit.getEditableText().toString());
        }
    }
}
