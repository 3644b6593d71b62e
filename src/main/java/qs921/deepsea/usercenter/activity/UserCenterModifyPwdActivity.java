/*
 * Lets the signed-in user change their password. The commit button sends the account name and the
 * old, new and confirmation entries to the presenter, and the presenter's answer arrives in
 * receiveUserModifyPwd. On success the new password is saved to a private preferences file and its
 * hash to the local user table, and the user center is reopened with CLEAR_TOP. Known failure
 * codes only show a toast. The account and new password are captured at click time so the callback
 * can store the same values that were sent.
 */
package qs921.deepsea.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import sdk.deepsea.base.BaseActivity;
import qs921.deepsea.usercenter.UserModifyPwdView;
import qs921.deepsea.usercenter.UserModifyPwdPresenter;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.DatabaseHelper;

public class UserCenterModifyPwdActivity extends BaseActivity<UserModifyPwdView,UserModifyPwdPresenter> implements OnClickListener,UserModifyPwdView{
	/**
	 * Set in onClick and read by receiveUserModifyPwd; both stay null until the commit button is
	 * tapped.
	 */
	private String password;
	private String account;
	private TextView commitView;
	private TextView accountNumberView;
	private EditText oldPwdInput,newPwdInput,confirmPwdInput;
	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(this, "nto_sh_user_modify_pwd");
	}

	@Override
	protected UserModifyPwdPresenter createPresenter() {
		return new UserModifyPwdPresenter();
	}

	@Override
	protected void init() {
		getRightButton().setVisibility(View.INVISIBLE);
		getTitleView().setText(getString(ResourceUtil.getStringId(this, "nto_shsdk_modify_pwd_ing")));
		baseSetContentView(null);
		oldPwdInput = (EditText)findViewById(ResourceUtil.getId(this, "et_pwd_input"));
		newPwdInput = (EditText)findViewById(ResourceUtil.getId(this, "et_new_pwd_input"));
		confirmPwdInput = (EditText)findViewById(ResourceUtil.getId(this, "et_confirm_new_pwd_input"));
		
		commitView = (TextView )findViewById(ResourceUtil.getId(this, "iv_usercenter_commit"));
		accountNumberView = (TextView)findViewById(ResourceUtil.getId(this, "tv_account_number"));
		// Shows the global user name; on commit the account is read again from the same global.
		accountNumberView.setText(Constants.userName);
		commitView.setOnClickListener(this);
		
	}

	@Override
	public void receiveUserModifyPwd(int status, String msg) {
		// Status 0 stores the password and navigates. -1, -2 and -9 show the fail, parameter-error
		// and wrong-password messages. Any other status gives no feedback.
		if (status == 0) {
			ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_modify_pwd_success")));
			SharedPreferences pref=getSharedPreferences("deepsea_self", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// The preferences keep the plain new password, while the table row below gets only its
			// hash.
			editor.putString("password", password);
			editor.commit();
			
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			// single quotes are doubled so the values stay inside the SQL literals
			String safePassword = DatabaseHelper.hashPwd(password).replace("'", "''");
			// String.valueOf turns a null account into the text null instead of throwing.
			String safeAccount = String.valueOf(account).replace("'", "''");
			// Sets the time and password hash on rows whose name equals the account; if no row
			// matches, nothing changes.
			String sql = "update user set time = '" + System.currentTimeMillis() + "',pwd = '" + safePassword + "' where name = '" + safeAccount + "'";
			dbHelper.excuteSql(sql);
			
			Bundle bundle = new Bundle();
			bundle.putString("status", "usercenter");
			Utils.startActivity(this, UserCenterActivity.class, bundle,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
		}else if(status==-1){
			ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_modify_pwd_fail")));
		}else if(status==-2){
			ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "nto_shsdk_http_param_error")));
		}else if(status==-9){
			ToastUtil.show(this,  getString(ResourceUtil.getStringId(this, "nto_shsdk_input_wrong_pwd")));
		}
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; the id checks below then handle back and commit.
		super.onClick(v);
		int id = v.getId();
		if (id == ResourceUtil.getId(this, "ib_center_back")) {
			finish();
		} else if (id == ResourceUtil.getId(this, "iv_usercenter_commit")) {
			account = Constants.userName;
			// Only the new password is kept in a field; the old and confirmation entries are
			// passed straight to the presenter.
			password = newPwdInput.getEditableText().toString();
			presenter.userModifyPwd(this, account,
					oldPwdInput.getEditableText().toString(),
					password,
					confirmPwdInput.getEditableText().toString());
		}
	}
}
