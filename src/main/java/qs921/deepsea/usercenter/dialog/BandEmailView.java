/*
 * Shows the user-center dialog for binding an email to an account, with tab buttons that switch to
 * the password-change, password-recovery and phone-binding dialogs. BaseDialog takes the presenter
 * from createPresenter and the layout from getLayoutId. onConvertView then binds the views, wires
 * each clickable one to onClick and prefills the account from shared preferences. A commit click
 * passes the account, password and email text to the presenter, and the answer comes back through
 * receiveUserBandEmail as a status code. Tab clicks open the other dialog through DialogManager
 * first and then dismiss this one.
 */
package qs921.deepsea.usercenter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sdk.deepsea.base.BaseDialog;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.usercenter.UserBandEmailPresenter;
import qs921.deepsea.usercenter.UserBandEmailView;
import qs921.deepsea.usercenter.activity.BindTipDialog;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ButtonFactory;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.DimenUtil;
import qs921.deepsea.util.widget.ViewHolder;

public class BandEmailView extends BaseDialog<UserBandEmailView, UserBandEmailPresenter> implements View.OnClickListener, UserBandEmailView {

	private TextView backView;
	private Button modifyPwdButton;
	private Button findPwdButton;
	private ColorButton commitButton;
	private Button bandPhoneButton;
	private Button bandEmailButton;
	private EditText accountEdit;
	private EditText pwdEdit;
	private EditText emailEdit;


	public BandEmailView(Context context) {
		// The dialog style is looked up by name at runtime, and so is every layout, view id and
		// string in this class, rather than through generated constants.
		super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
	}

	@Override
	protected UserBandEmailPresenter createPresenter() {
		return new UserBandEmailPresenter();
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_user_center_band_email_dialog");
	}

	@Override
	protected void onConvertView(ViewHolder holder) {
		backView = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
		modifyPwdButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "modify_pwd"));
		findPwdButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "find_pwd"));
		bandEmailButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "band_email"));
		bandPhoneButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "band_phone"));
		commitButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));
		modifyPwdButton.setOnClickListener(this);
		findPwdButton.setOnClickListener(this);
		bandEmailButton.setOnClickListener(this);
		bandPhoneButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		// The email tab is the current screen, so it is disabled, and it is the one tab given the
		// buttonColor1 background at the end of this method.
		bandEmailButton.setEnabled(false);
		accountEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
		// In this layout the password field is the view with id old_pwd_edit and the email field
		// is the one with id new_pwd_edit.
		pwdEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
		emailEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));

		// Reads the username key from the deepsea_self preferences. An empty or missing value
		// leaves the account field as the layout set it.
		String account = Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username");
		if (!TextUtils.isEmpty(account)){
			accountEdit.setText(account);
		}
		bandEmailButton.setBackground(ButtonFactory.generateButtonShape(DimenUtil.dip2px(getViewContext(),2), Constants.buttonColor1));

	}

	@Override
	public void receiveUserBandEmail(int status, String info) {
		// Every status other than 0 ends in a toast: 1, -7, -8 and -9 each map to their own
		// string, and any other value falls back to the fu1 string. The info text is not used in
		// any branch.
		if (status == 0){//绑定成功

			// The success tip is a separate BindTipDialog, and its positive button closes the tip
			// through the builder.
			BindTipDialog.Builder builder = new BindTipDialog.Builder(getViewContext());
			builder.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Only the password and email fields are cleared. The account text stays, and this
					// dialog stays open.
					builder.dialogDismiss();
					pwdEdit.setText(null);
					emailEdit.setText(null);
				}
			});
			builder.Create().show();
		}else {  // 绑定失败
			if (status == 1){
				ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_band_email_fail_1")));
			}else if (status == -7){
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_email_fail_7")));
			}else if (status == -8){
				ToastUtil.show(getViewContext(),getViewContext().getString( ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_email_fail_8")));
			}else if (status == -9){
				ToastUtil.show(getViewContext(),getViewContext().getString( ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_email_fail_9")));
			}else {
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_band_email_fail_fu1")));

			}
		}
	}

	@Override
	public void onClick(View view) {
		// View ids are resolved by name on each click, so they are not compile-time constants, and
		// the branches must use if-else rather than switch.
		int id = view.getId();

		if (id == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
			DialogManager.getInstance().startDialogView(getViewContext(), ModifyPwdView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "find_pwd")) {
			DialogManager.getInstance().startDialogView(getViewContext(), FindPwdView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(),"usercener_back")){
			// Back only dismisses this dialog and opens no other one. band_email has no branch, so
			// a click on the disabled email tab does nothing.
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "band_phone")) {
			DialogManager.getInstance().startDialogView(getViewContext(), BandPhoneView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
			// The raw field text is passed on as typed, with no local checks, so empty strings
			// reach the presenter too.
			presenter.userBandEmail(getViewContext(),accountEdit.getEditableText().toString(),
					pwdEdit.getEditableText().toString(),emailEdit.getEditableText().toString());
		}
	}
}
