/*
 * Binds a phone number to an account in two steps through UserBandPhonePresenter. The get-code
 * button sends account, password and phone to ask for a verification code, and the bind button
 * sends those plus the typed code. A successful code request disables the get-code button and
 * starts a shared 60-second CountDownTimer that relabels the button each second and re-enables it
 * at the end. Binding, leaving the view and destroying the fragment each end the countdown early
 * by calling onFinish and then cancel, which restores the button. A successful bind switches to
 * the nto_sh_login_ui_second screen.
 */
package qs921.deepsea.usercenter.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;

import qs921.deepsea.SecondUi.FragmentSwitcher;
import sdk.deepsea.base.BaseFragment;
import qs921.deepsea.usercenter.UserBandPhonePresenter;
import qs921.deepsea.usercenter.UserBandPhoneView;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;

public class BindPhoneFragment extends BaseFragment<UserBandPhoneView, UserBandPhonePresenter> implements View.OnClickListener, UserBandPhoneView {

	private EditText accountEdit;
	 
	private EditText pwdEdit;
	 
	private EditText phoneEdit;
	 
	private EditText codeEdit;

	private ColorButton bindButton;
	 
	private ColorButton getCodeButton;

	/**
	 * 60000 ms in total with 1000 ms ticks gives one relabel per second for one minute.
	 */
	private long totalMillis = 60000;
	private long intervalMillis = 1000;
	
	/**
	 * Created once with the fragment, so a later code request restarts this same timer with the
	 * same duration.
	 */
	private CountDownTimer countDownTimer=new CountDownTimer(totalMillis, intervalMillis) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the prefix string plus the whole seconds left; with 42500 ms left, integer
			// division gives "42s". Any exception here, for instance when getActivity() returns
			// null after the fragment has left its activity, is printed and not rethrown.
			try {
				if (getCodeButton != null) {
					getCodeButton.setText(getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_sh_get_code_time"))
							+ millisUntilFinished / 1000 + "s");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// Re-enables the button and restores its label. This runs when the minute ends and is
			// also called directly by the bind and teardown paths.
			try {
				if (getCodeButton != null) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(ResourceUtil.getStringId(getActivity(), "nto_sh_get_code"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected UserBandPhonePresenter createPresenter() {
		return new UserBandPhonePresenter();
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_4");
	}

	@Override
	protected void initContentView(View view, Bundle savedInstanceState) {
		isShowHead(true);
		accountEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_account"));
		pwdEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_pwd"));
		phoneEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_phone"));
		codeEdit = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "et_input_code"));
		getCodeButton = (ColorButton) view.findViewById(ResourceUtil.getId(getActivity(), "bt_getCode"));
		bindButton = (ColorButton) view.findViewById(ResourceUtil.getId(getActivity(), "bt_goto_bind"));

		getCodeButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);

		accountEdit.setText(Utils.getSharedPreferences(getActivity(), "deepsea_self", "username"));
	}

	@Override
	public void receiveUserBandPhoneGetCode(int resultCode, String message) {
		// Only code 0 starts the countdown. Codes -1, -7, -8 and -9 each show their own toast, and
		// any other code leaves the screen unchanged.
		if (resultCode == 0) {
			getCodeButton.setEnabled(false);
			// The button reads "60s" until the first tick replaces the text.
			getCodeButton.setText("60s");
			countDownTimer.start();
		} else if (resultCode == -1) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_get_phone_code_fail")));
		} else if (resultCode == -7) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_phone_hasband")));
		} else if (resultCode == -8) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_account_hasband")));
		} else if (resultCode == -9) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_pwd_error")));
		}
	}

	@Override
	public void receiveUserBandPhone(int resultCode, String message) {

		// Success shows a toast and switches screens, -1 shows a failure toast, and any other code
		// does nothing.
		if (resultCode == 0) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_phone_success")));
			FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));

		} else if (resultCode == -1) {
			ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_shsdk_band_phone_fail")));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getActivity(), "bt_getCode")) {
			String account = accountEdit.getEditableText().toString();
			String pwd = pwdEdit.getEditableText().toString();
			String phone = phoneEdit.getEditableText().toString();
			presenter.userBandPhoneGetCode(getActivity(), account, pwd, phone);

		} else if (v.getId() == ResourceUtil.getId(getActivity(), "bt_goto_bind")) {

			// Ending the countdown before binding restores the get-code button at once. onFinish
			// resets the label and enabled state, and cancel stops later ticks that would
			// overwrite them.
			if (countDownTimer != null) {
				countDownTimer.onFinish();
				countDownTimer.cancel();
			}

			String account = accountEdit.getEditableText().toString();
			String pwd = pwdEdit.getEditableText().toString();
			String phone = phoneEdit.getEditableText().toString();
			String code = codeEdit.getEditableText().toString();
			presenter.userBandPhone(getActivity(), account, pwd, phone, code);
		}
	}

	@Override
	public void onDestroyView() {
		// Resets the button while its view still exists, before the superclass tears the view
		// down.
		if (countDownTimer != null) {
			countDownTimer.onFinish();
			countDownTimer.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Stops the timer again at destruction; cancelling a timer that is already stopped only
		// repeats the button reset.
		if (countDownTimer != null) {
			countDownTimer.onFinish();
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
