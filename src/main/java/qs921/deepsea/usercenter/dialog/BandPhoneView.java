/*
 * Shows the user-center dialog for binding a phone number, which takes two round trips: requesting
 * an SMS code, then committing it together with the account, password and phone. A get-code click
 * sends the fields to the presenter. A status-0 answer in receiveUserBandPhoneGetCode disables the
 * get-code button, starts a 60-second countdown on its label and sets awaitingSmsCode. While that
 * flag is set, an SMS content observer can deliver a code through its Handler, which fills the
 * code field and clears the flag. Commit and tab clicks stop the countdown first, and commit
 * results come back through receiveUserBandPhone.
 */
package qs921.deepsea.usercenter.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sdk.deepsea.base.BaseDialog;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.usercenter.UserBandPhonePresenter;
import qs921.deepsea.usercenter.UserBandPhoneView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.SmsContentObserver;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ButtonFactory;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.DimenUtil;
import qs921.deepsea.util.widget.ViewHolder;

public class BandPhoneView extends BaseDialog<UserBandPhoneView, UserBandPhonePresenter> implements View.OnClickListener, UserBandPhoneView {

	private TextView backView;
	private Button modifyPwdButton;
	private Button findPwdButton;
	private ColorButton commitButton;
	private Button bandPhoneButton;
	private Button bandEmailButton;
	private EditText accountEdit;
	private EditText pwdEdit;
	private EditText phoneEdit;
	private EditText codeEdit;
	private SmsContentObserver smsObserver;

	/**
	 * The timer runs for 60*1000 = 60000 ms and ticks every 1000 ms. Both fields must stay
	 * declared above countDownTimer, because field initializers run in order and the timer reads
	 * them when it is constructed; declared below it, they would still be 0.
	 */
	private long timeoutMillis = 60*1000;
	private long intervalMillis = 1000;
	private Button getCodeButton;
	/**
	 * onTick appends the whole seconds left to the nto_sh_get_code_time text, so 59400 ms gives 59
	 * and a label ending in 59s. Both callbacks check getCodeButton for null, since the timer
	 * exists before onConvertView assigns the button. They also catch any exception, so a failed
	 * lookup only prints a trace.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(timeoutMillis, intervalMillis) {
		@Override
		public void onTick(long millisUntilFinished) {
			try {
				if (null!=getCodeButton){
					getCodeButton.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_sh_get_code_time"))+millisUntilFinished / 1000+"s");
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
            // Re-enables the button and restores the nto_sh_get_code label. stopCountDown also
            // calls this directly.
            try {
				if (null!=getCodeButton){
					getCodeButton.setEnabled(true);
					getCodeButton.setText(ResourceUtil.getStringId(getViewContext(),"nto_sh_get_code"));
				}

			}catch (Exception e){
				e.printStackTrace();
			}

        }
	};
	/**
	 * Set when a code request succeeds. The SMS handler accepts a code only while this is true and
	 * clears it after one use, so a later SMS does not overwrite the field.
	 */
	private boolean awaitingSmsCode = false;

	public BandPhoneView(Context context) {
		super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
		}

	@Override
	protected UserBandPhonePresenter createPresenter() {
		return new UserBandPhonePresenter();
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_user_center_band_phone_dialog");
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
		// The phone tab is the current screen, so it is disabled, and it is the one tab given the
		// buttonColor1 background at the end of this method.
		bandPhoneButton.setEnabled(false);
		accountEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
		pwdEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
		// In this layout the phone number field is the view with id new_pwd_edit.
		phoneEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
		codeEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "code_edit"));
		getCodeButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "get_code"));
		getCodeButton.setOnClickListener(this);

		// The SMS observer is set up only when the layout has a code field. Its Handler is created
		// here, so handleMessage runs on the Looper of the thread running onConvertView.
		if(null!=codeEdit){
			smsObserver = new SmsContentObserver(getViewContext(), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only messages with what == MSG_SMS_CODE are handled, and only while awaitingSmsCode is
					// set. The string form of msg.obj becomes the code.
					if (msg.what == SmsContentObserver.MSG_SMS_CODE && awaitingSmsCode) {
						String code = msg.obj.toString();
						codeEdit.setText(code);
						awaitingSmsCode = false;
					}
				}
			});
			Uri uri = Uri.parse("content://sms");
			getViewContext().getContentResolver().registerContentObserver(uri, true, smsObserver);
			smsObserver.unregisterOnDismiss(holder);
		}
		// The stored username is set without an emptiness check here, unlike in BandEmailView.
		accountEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea_self", "username"));
		bandPhoneButton.setBackground(ButtonFactory.generateButtonShape(DimenUtil.dip2px(getViewContext(),2), Constants.buttonColor1));

	}

	@Override
	public void receiveUserBandPhoneGetCode(int status, String info) {
		// The label shows 60s at once, so it changes before the first onTick arrives. Statuses
		// other than 0, -1, -7, -8 and -9 show nothing.
		if (status == 0){
			awaitingSmsCode = true;
			getCodeButton.setEnabled(false);
			getCodeButton.setText("60s");
			countDownTimer.start();

		}else {
			if (status == -1){
				ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"nto_shsdk_get_phone_code_fail")));
			}else if (status == -7){
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_phone_hasband")));
			}else if (status == -8){
				ToastUtil.show(getViewContext(),getViewContext().getString( ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_account_hasband")));
			}else if (status == -9){
				ToastUtil.show(getViewContext(),getViewContext().getString( ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_pwd_error")));
			}
		}
	}

	@Override
	public void receiveUserBandPhone(int status, String info) {
		if (status == 0){//绑定成功
			// awaitingSmsCode is raised here too on status 0 and 2. Any other status leaves it unchanged.
			awaitingSmsCode = true;
			ToastUtil.show(getViewContext(),getViewContext().getString( ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_phone_success")));
			// The countdown is stopped before dismissal, so the timer is not left updating the
			// button of a dismissed dialog.
			stopCountDown();
			dismissDiglogView();
		}else {  // 绑定失败
			// Status -1 shows the failure toast. Any failure status other than -1 and 2 leaves the
			// dialog silent and open.
			if (status == -1){
				ToastUtil.show(getViewContext(),getViewContext().getString( ResourceUtil.getStringId(getViewContext(), "nto_shsdk_band_phone_fail")));
			}else if (status == 2){
				awaitingSmsCode = true;
			}

		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
			stopCountDown();
			DialogManager.getInstance().startDialogView(getViewContext(), ModifyPwdView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "find_pwd")) {
			stopCountDown();
			DialogManager.getInstance().startDialogView(getViewContext(), FindPwdView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(),"usercener_back")){
			// Back dismisses without stopping the countdown, unlike the three tab branches.
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "band_email")) {
			stopCountDown();
			DialogManager.getInstance().startDialogView(getViewContext(), BandEmailView.class);
			dismissDiglogView();
		}else if (id == ResourceUtil.getId(getViewContext(),"get_code")){
			// The get-code button stays enabled until an answer with status 0 arrives.
			presenter.userBandPhoneGetCode(getViewContext(),accountEdit.getEditableText().toString(),
					pwdEdit.getEditableText().toString(),phoneEdit.getEditableText().toString());
		}else if (id == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
		stopCountDown();
			presenter.userBandPhone(getViewContext(),accountEdit.getEditableText().toString(),
					pwdEdit.getEditableText().toString(),phoneEdit.getEditableText().toString(),codeEdit.getEditableText().toString());
		}
	}
	/**
	 * onFinish is called by hand before cancel so that the button is re-enabled and its label
	 * restored at once. cancel alone stops the ticks but leaves the button disabled, still showing
	 * its last countdown text.
	 */
	private void stopCountDown(){
		if (null!=countDownTimer){
			countDownTimer.onFinish();
			countDownTimer.cancel();
		}
	}
}
