/*
 * Shows the user-center dialog for password recovery, where the user enters an account and a phone
 * number or email. onConvertView binds the views and wires clicks to onClick. When
 * Constants.emailBindEnabled is false, it also relabels the contact field and the tip for phone
 * only. A commit click stores the contact text and passes it with the account to the presenter,
 * and receiveUserFindPwd later reads that stored text to pick its success toast. Tab clicks open
 * the chosen sibling dialog through DialogManager and then dismiss this one, except that the email
 * tab only shows a toast while email binding is off.
 */
package qs921.deepsea.usercenter.dialog;

import android.content.Context;
import android.view.View;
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
import qs921.deepsea.util.widget.ButtonFactory;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.DimenUtil;
import qs921.deepsea.util.widget.ViewHolder;

public class FindPwdView extends BaseDialog<UserFindPwdView, UserFindPwdPresenter> implements View.OnClickListener, UserFindPwdView {

	private TextView backView;
	private Button modifyPwdButton;
	private Button findPwdButton;
	private ColorButton commitButton;
	private Button bandPhoneButton;
	private Button bandEmailButton;
	private EditText accountEdit;
	private EditText contactEdit;
	private TextView phoneText;
	private TextView findPwdTipView;
	/**
	 * Holds the contact text captured at commit time, and stays null until the first commit click.
	 */
	private String contact;

	public FindPwdView(Context context) {
		super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
	}

	@Override
	protected UserFindPwdPresenter createPresenter() {
		return new UserFindPwdPresenter();
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_user_center_find_pwd_dialog");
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
		// Recovery is the current screen, so its tab is disabled, and it is the one tab given the
		// buttonColor1 background at the end of this method.
		findPwdButton.setEnabled(false);
		accountEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
		// In this layout the contact field is the view with id confirm_pwd_edit.
		contactEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));
		phoneText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(),"tv_phone_text"));
		findPwdTipView = (TextView) holder.getView(ResourceUtil.getId(getViewContext(),"tv_findpwd_tip"));

		// With email binding on, the layout's own label, hint and tip stay as they are. With it
		// off, they switch to the phone-only strings.
		if (!Constants.emailBindEnabled){
			phoneText.setText(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_phone"));
			contactEdit.setHint(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_phone_input"));
			findPwdTipView.setText(ResourceUtil.getStringId(getViewContext(), "nto_sh_tip_find_pwd_tip"));
		}

		accountEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username"));
		findPwdButton.setBackground(ButtonFactory.generateButtonShape(DimenUtil.dip2px(getViewContext(),2), Constants.buttonColor1));

	}

	@Override
	public void receiveUserFindPwd(int status, String info) {
		if (status == 0){//提交用户的手机号/用户名成功
			if (contact.contains("@")){
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_find_pwd_mail")));
			}else {
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_find_pwd_phone")));
			}
			dismissDiglogView();
		}else {  // 提交用户的手机号/用户名失败
			// Statuses -1, -2, -10 and -11 each map to their own toast. Any other failure status
			// shows nothing, and the dialog stays open.
			if (status == -1){
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_find_pwd_fail")));
			}else if (status == -2){
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_find_pwd_param_error")));
			}else if (status == -10){
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_find_pwd_email_error")));
			}else if (status == -11){
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_find_pwd_phone_error")));
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		// find_pwd has no branch, so a click on the disabled recovery tab does nothing.
		if (id == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
			DialogManager.getInstance().startDialogView(getViewContext(), ModifyPwdView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "usercener_back")){
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "band_email")) {
			// The email tab opens BandEmailView only while Constants.emailBindEnabled is true.
			// Otherwise this dialog stays open and shows the nto_sh_unopened_tip toast.
			if(Constants.emailBindEnabled){
				DialogManager.getInstance().startDialogView(getViewContext(), BandEmailView.class);
				dismissDiglogView();

			}else {
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_sh_unopened_tip")));
			}

		} else if (id == ResourceUtil.getId(getViewContext(), "band_phone")) {
			DialogManager.getInstance().startDialogView(getViewContext(), BandPhoneView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
			// The contact is stored before the presenter call so that receiveUserFindPwd can read
			// what was sent.
			contact = contactEdit.getEditableText().toString();
			presenter.userFindPwd(getViewContext(),accountEdit.getEditableText().toString()
					,contact);

		}
	}
}
